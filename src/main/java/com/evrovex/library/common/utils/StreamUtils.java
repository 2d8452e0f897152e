package com.evrovex.library.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 关于流操作的工具类
 */
public class StreamUtils {

    private static final int IO_BUFFER_SIZE = 1024;

    /**
     * 从inputstream中复制数据到outputstream中
     */
    public static void copy(InputStream is, OutputStream os) {
        // Any read or write error ends the copy with an unchecked exception. Neither stream is
        // closed here, so the caller still owns both.
        try {
            byte[] bytes = new byte[IO_BUFFER_SIZE];
            int count;
            while ((count = is.read(bytes, 0, IO_BUFFER_SIZE)) != -1) {
                // Writes only count bytes, because the last read may fill just part of the buffer.
                os.write(bytes, 0, count);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 读取inputStream中的数据，并且返回String
     */
    public static String read(InputStream inputStream) {

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] bytes = new byte[IO_BUFFER_SIZE];

            int count = 0;

            while ((count = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, count);
            }

            bytes = outputStream.toByteArray();
            // Bytes are decoded with the platform default charset. Any read failure returns null
            // instead of partial text.
            return new String(bytes);
        } catch (Exception e) {
            return null;
        }
    }
}
