/*
 * Supplies the UserService client, built by the inherited createApi against one fixed base URL.
 */
package com.evrovex.library.usercenter.network;

import com.evrovex.library.common.network.BaseRetrofitHelper;
import com.evrovex.library.usercenter.network.api.UserService;

public class RetrofitHelper extends BaseRetrofitHelper {

	public static UserService getUserApi() {
		return createApi(UserService.class, "https://api.example/");
	}
}
