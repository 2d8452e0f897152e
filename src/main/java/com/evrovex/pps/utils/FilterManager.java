/*
 * Holds two lazily built, process-wide lists: the six tag strings, and a fixed catalogue of
 * film-look filters. Each filter pairs an image resource id, a full and a short model label, a
 * path under clut/ and a few of those tags. getTagList and getFilterList each use double-checked
 * locking on their own lock object and build their list on the first call through initTagList or
 * initFilterList. Neither list is ever reset, so every caller gets the same list instances and the
 * same FilterBean objects for the life of the class.
 */
package com.evrovex.pps.utils;

import com.evrovex.pps.R;
import com.evrovex.pps.bean.FilterBean;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {
    /**
     * Guards only the build of mFilterList. It is kept apart from LOCK_TAG so a thread building
     * the large filter catalogue does not hold up a thread that only wants the tags.
     */
    private static Object LOCK_OBJECT = new Object();
    /**
     * Guards only the build of mTagList inside getTagList.
     */
    private static Object LOCK_TAG = new Object();

    /**
     * Volatile, so the double-checked read in getFilterList sees only a fully built list. Once set
     * it is never cleared or rebuilt.
     */
    private static volatile List<FilterBean> mFilterList;

    /**
     * The TAG_ values are the strings stored both in the tag list and in each FilterBean.tags, so
     * an entry matches a tag by string equality with these fields. The lists copy whatever value a
     * field holds when the list is built, so reassigning a field after that leaves the lists
     * unchanged.
     */
    public static String TAG_FILM = "电影";
    public static String TAG_SCENERY = "风光";
    public static String TAG_RETRO = "复古";
    public static String TAG_BLACK_WHITE = "黑白";
    public static String TAG_PORTRAIT = "人像";
    public static String TAG_SOLAR = "日系";

    /**
     * Volatile for the same reason as mFilterList: the unlocked null check in getTagList must see
     * either null or the finished list.
     */
    private static volatile List<String> mTagList;

    /**
     * Returns the list of all six tags in the order initTagList adds them. The first call builds
     * the list, and later calls only read the field.
     */
    public static List<String> getTagList() {
        if(null == mTagList) {
            synchronized (LOCK_TAG) {
                // Checked again under the lock because another thread may have built and published
                // the list while this one waited on LOCK_TAG. Without this check the list would be
                // built a second time and the field replaced.
                if(null == mTagList) {
                    initTagList();
                }
            }
        }

        // The same instance is returned on every call, so a caller that adds to or removes from it
        // changes the list every other caller sees.
        return mTagList;
    }

    /**
     * Returns the catalogue of 32 FilterBean entries in the order initFilterList adds them,
     * building it on first use under LOCK_OBJECT.
     */
    public static List<FilterBean> getFilterList() {
        if (null == mFilterList) {
            synchronized (LOCK_OBJECT) {
                // The second check under the lock lets threads that queued behind the first
                // builder reuse its list instead of building a new one.
                if (null == mFilterList) {
                    initFilterList();
                }
            }
        }

        // As in getTagList, the shared list itself is handed out. The FilterBean objects inside it
        // are shared too, so editing one entry's fields or tags changes the catalogue for every
        // caller.
        return mFilterList;
    }

    private static void initTagList() {
        // The list is filled in a local first and published to the field only once complete,
        // because the outer check in getTagList runs without the lock.
        List<String> tagList = new ArrayList<>();
        // Insertion order here becomes index order for callers: getTagList().get(0) is TAG_FILM
        // and get(5) is TAG_SOLAR.
        tagList.add(TAG_FILM);
        tagList.add(TAG_SCENERY);
        tagList.add(TAG_RETRO);
        tagList.add(TAG_BLACK_WHITE);
        tagList.add(TAG_PORTRAIT);
        tagList.add(TAG_SOLAR);
        // After this assignment the outer null check in getTagList passes without locking, so
        // every later call costs only one volatile read.
        mTagList = tagList;
    }

    /**
     * Builds the catalogue by hand, one block per entry. Each block creates a new FilterBean, sets
     * reelId, reelModel, reelModelDesc and filterUri, adds two or three tags and appends the bean.
     * Nothing sorts the list or checks for duplicates, so list order is simply the order of the
     * blocks below.
     */
    private static void initFilterList() {
        // Entries are added to a local first and the field is set only once all are added, so an
        // unlocked reader in getFilterList never gets a list that is not yet complete.
        List<FilterBean> filterList = new ArrayList<>();
        // The one local variable is pointed at a fresh FilterBean in each block. Reusing the
        // previous object instead would put the same bean into the list several times, each copy
        // showing the last block's values.
        FilterBean filterBean = new FilterBean();
        // reelId holds a mipmap drawable resource id. Resource names are picked per entry and do
        // not always spell the model text the same way, so pair ids and labels by reading each
        // block.
        filterBean.reelId = R.mipmap.ic_fuji_super_hr_100;
        filterBean.reelModel = "Fuji Super HR 100";
        // reelModelDesc is a shorter label written out by hand, not computed from reelModel. In a
        // few entries it keeps a different word than a plain suffix of the full name would.
        filterBean.reelModelDesc = "Super HR 100";
        // The first ten entries name their file directly under clut/, and later entries add a
        // film_clut_ prefix. Spaces and letter case are part of each path string and are kept
        // exactly as written.
        filterBean.filterUri = "clut/Fuji Super HR 100.jpg";
        // Tags are added in no fixed order from one entry to the next, and nothing stops the same
        // tag being added twice to one bean.
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_color_superia_100;
        filterBean.reelModel = "Fuji Color Superia 100";
        filterBean.reelModelDesc = "Superia 100";
        filterBean.filterUri = "clut/Fuji Color Superia 100.jpg";
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_PORTRAIT);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_color_super_hq_200;
        filterBean.reelModel = "Fuji Color Super HQ 200";
        filterBean.reelModelDesc = "Super HQ 200";
        filterBean.filterUri = "clut/Fuji Color Super HQ 200.jpg";
        filterBean.tags.add(TAG_SCENERY);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_color_super_400;
        filterBean.reelModel = "Fuji Color Super 400";
        filterBean.reelModelDesc = "Super 400";
        filterBean.filterUri = "clut/Fuji Color Super 400.jpg";
        filterBean.tags.add(TAG_FILM);
        filterBean.tags.add(TAG_SCENERY);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_superia_x_tra_400;
        filterBean.reelModel = "Fuji Superia X-TRA 400";
        filterBean.reelModelDesc = "Superia X-TRA 400";
        filterBean.filterUri = "clut/Fuji Superia X-TRA 400.jpg";
        filterBean.tags.add(TAG_RETRO);
        filterBean.tags.add(TAG_PORTRAIT);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_color_superia_1600;
        filterBean.reelModel = "Fuji Color Superia 1600";
        filterBean.reelModelDesc = "Superia 1600";
        filterBean.filterUri = "clut/Fuji Color Superia 1600.jpg";
        filterBean.tags.add(TAG_RETRO);
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_FILM);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_color_pro_400h;
        filterBean.reelModel = "Fuji Color PRO 400H";
        filterBean.reelModelDesc = "Color PRO 400H";
        filterBean.filterUri = "clut/Fuji Color PRO 400H.jpg";
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_FILM);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_proplus_ii_200;
        filterBean.reelModel = "Fuji Proplus II 200";
        filterBean.reelModelDesc = "Proplus II 200";
        filterBean.filterUri = "clut/Fuji Proplus II 200.jpg";
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_RETRO);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_color_press_800;
        filterBean.reelModel = "Fuji Color Press 800";
        filterBean.reelModelDesc = "Press 800";
        filterBean.filterUri = "clut/Fuji Color Press 800.jpg";
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_RETRO);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_color_super_hg_ii_100;
        filterBean.reelModel = "Color Super HG II 100";
        filterBean.reelModelDesc = "Super HG II 100";
        filterBean.filterUri = "clut/Color Super HG II 100.jpg";
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_RETRO);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_kodak_gold_200;
        filterBean.reelModel = "Kodak Gold 200";
        filterBean.reelModelDesc = "Gold 200";
        // The film_clut_ prefix starts with this entry. The first word after the prefix is lower
        // case here, unlike the capitalised words in reelModel.
        filterBean.filterUri = "clut/film_clut_kodak Gold 200.jpg";
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_PORTRAIT);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_kodak_tri_x_400;
        filterBean.reelModel = "Kodak Tri-X 400";
        filterBean.reelModelDesc = "Tri-X 400";
        filterBean.filterUri = "clut/film_clut_Kodak Tri-X 400.jpg";
        // This is one of only two entries carrying TAG_BLACK_WHITE. Filtering the catalogue by
        // tags.contains(TAG_BLACK_WHITE) returns just this entry and one later one.
        filterBean.tags.add(TAG_BLACK_WHITE);
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_agfa_precisa_100;
        filterBean.reelModel = "Agfa Precisa 100";
        filterBean.reelModelDesc = "Precisa 100";
        filterBean.filterUri = "clut/film_clut_Agfa Precisa 100.jpg";
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_RETRO);
        filterBean.tags.add(TAG_FILM);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_lomography_redscale_100;
        filterBean.reelModel = "Lomography Redscale 100";
        filterBean.reelModelDesc = "Redscale 100";
        filterBean.filterUri = "clut/film_clut_Lomography Redscale 100.jpg";
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_RETRO);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_superia_800;
        filterBean.reelModel = "Fuji Superia 800";
        filterBean.reelModelDesc = "Superia 800";
        filterBean.filterUri = "clut/film_clut_Fuji Superia 800.jpg";
        filterBean.tags.add(TAG_RETRO);
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_kodak_kodachrome_25;
        filterBean.reelModel = "Kodak Kodachrome 25";
        filterBean.reelModelDesc = "Kodachrome 25";
        filterBean.filterUri = "clut/film_clut_Kodak Kodachrome 25.jpg";
        filterBean.tags.add(TAG_FILM);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_provia_100f;
        filterBean.reelModel = "Fuji Provia 100";
        filterBean.reelModelDesc = "Provia 100";
        filterBean.filterUri = "clut/film_clut_Fuji Provia 100.jpg";
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_RETRO);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_superia_200;
        filterBean.reelModel = "Fuji Superia 200";
        filterBean.reelModelDesc = "Superia 200";
        filterBean.filterUri = "clut/film_clut_Fuji Superia 200.jpg";
        filterBean.tags.add(TAG_FILM);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_llford_delta_400;
        filterBean.reelModel = "Ilford Delta 400";
        filterBean.reelModelDesc = "Delta 400";
        filterBean.filterUri = "clut/film_clut_Ilford Delta 400.jpg";
        filterBean.tags.add(TAG_BLACK_WHITE);
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_FILM);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_agfa_vista_200;
        filterBean.reelModel = "Agfa Vista 200";
        filterBean.reelModelDesc = "Vista 200";
        filterBean.filterUri = "clut/film_clut_Agfa Vista 200.jpg";
        filterBean.tags.add(TAG_RETRO);
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_kodak_ektar_100;
        filterBean.reelModel = "Kodak Ektar 100";
        filterBean.reelModelDesc = "Ektar 100";
        filterBean.filterUri = "clut/film_clut_Kodak Ektar 100.jpg";
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_agfa_ultra_color_100;
        filterBean.reelModel = "Agfa Ultra Color 100";
        filterBean.reelModelDesc = "Agfa 100";
        filterBean.filterUri = "clut/film_clut_Agfa Ultra Color 100.jpg";
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_PORTRAIT);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_sensia_100;
        filterBean.reelModel = "Fuji Sensia 100";
        filterBean.reelModelDesc = "Sensia 100";
        filterBean.filterUri = "clut/film_clut_Fuji Sensia 100.jpg";
        filterBean.tags.add(TAG_RETRO);
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_velvia_50;
        filterBean.reelModel = "Fuji Velvia 50";
        filterBean.reelModelDesc = "Velvia 50";
        filterBean.filterUri = "clut/film_clut_Fuji Velvia 50.jpg";
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_RETRO);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_kodak_portra_160;
        filterBean.reelModel = "Kodak Portra 160";
        filterBean.reelModelDesc = "Portra 160";
        filterBean.filterUri = "clut/film_clut_Kodak Portra 160.jpg";
        filterBean.tags.add(TAG_FILM);
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SCENERY);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_kodak_ektachrome_e100;
        filterBean.reelModel = "Kodak Ektachrome E100";
        filterBean.reelModelDesc = "Ektachrome E100";
        filterBean.filterUri = "clut/film_clut_Kodak Ektachrome E100.jpg";
        filterBean.tags.add(TAG_FILM);
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_pro_160c;
        filterBean.reelModel = "Fuji pro 160c";
        filterBean.reelModelDesc = "Pro 160c";
        filterBean.filterUri = "clut/film_clut_Fuji Pro 160c.jpg";
        filterBean.tags.add(TAG_RETRO);
        filterBean.tags.add(TAG_SCENERY);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_fuji_astia_100f;
        filterBean.reelModel = "Fuji Astia 100f";
        filterBean.reelModelDesc = "Astia 100f";
        filterBean.filterUri = "clut/film_clut_Fuji Astia 100f.jpg";
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_lomography_negative_400;
        filterBean.reelModel = "Lomography Negative 400";
        filterBean.reelModelDesc = "Lomography 400";
        filterBean.filterUri = "clut/film_clut_Lomography Negative 400.jpg";
        filterBean.tags.add(TAG_PORTRAIT);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_kodak_elite_color_200;
        filterBean.reelModel = "Kodak Elite Color 200";
        filterBean.reelModelDesc = "Kodak Color 200";
        filterBean.filterUri = "clut/film_clut_Kodak Elite Color 200.jpg";
        filterBean.tags.add(TAG_FILM);
        filterBean.tags.add(TAG_RETRO);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_agfa_color_200;
        filterBean.reelModel = "Agfa Color XR 200";
        filterBean.reelModelDesc = "Color XR 200";
        filterBean.filterUri = "clut/film_clut_Agfa Color XR 200.jpg";
        filterBean.tags.add(TAG_SOLAR);
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_PORTRAIT);
        filterList.add(filterBean);

        filterBean = new FilterBean();
        filterBean.reelId = R.mipmap.ic_kodak_portra_800;
        // reelModel carries a suffix that the resource name lacks. The filterUri below uses
        // underscores and no spaces, unlike the other prefixed paths.
        filterBean.reelModel = "Kodak Portra 800 hc";
        filterBean.reelModelDesc = "Portra 800 hc";
        filterBean.filterUri = "clut/film_clut_kodak_portra_800.jpg";
        filterBean.tags.add(TAG_SCENERY);
        filterBean.tags.add(TAG_SOLAR);
        filterList.add(filterBean);
        // This publish is the final step. If any block above throws, mFilterList stays null and
        // the next getFilterList call starts the whole build again.
        mFilterList = filterList;
    }
}
