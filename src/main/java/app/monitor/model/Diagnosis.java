/*
 * Lists rhythm results as constants, each given an integer mark, a lowercase key string and an
 * Android color resource. Marks fall from 19 at the top to 0, and declaration order, which fixes
 * ordinal and compareTo, follows that ranking apart from the final constant.
 */
package app.monitor.model;

import java.io.Serializable;

public enum Diagnosis implements Serializable{
    /**
     * Marks 19 to 16 use holo_red_dark, and the next two use holo_orange_dark.
     */
    ATRIAL_FIBRILLATION(19, "atrial_fibrillation", android.R.color.holo_red_dark),
    ATRIAL_FLUTTER(18, "atrial_flutter", android.R.color.holo_red_dark),
    TACHY_EPISODE(17, "tachy_episode", android.R.color.holo_red_dark),
    BRADY_EPISODE(16, "brady_episode", android.R.color.holo_red_dark),
    DUBIOUS_RYTHM(15, "dubious_rhythm", android.R.color.holo_orange_dark),
    OTHER(14, "other", android.R.color.holo_orange_dark),

    /**
     * Marks 13 to 7 share holo_orange_light.
     */
    TACHYCARDIA(13, "tachycardia", android.R.color.holo_orange_light),
    BRADYCARDIA(12, "bradycardia", android.R.color.holo_orange_light),
    EXTRASYSTOLES_BIGMINY(11, "extrasystoles_bigminy", android.R.color.holo_orange_light),
    EXTRASYSTOLES_TRIGEMINY(10, "extrasystoles_trigeminy", android.R.color.holo_orange_light),
    EXTRASYSTOLES_BIG_EPISODE(9, "extrasystoles_big_episode", android.R.color.holo_orange_light),
    EXTRASYSTOLES_TRIG_EPISODE(8, "extrasystoles_trig_episode", android.R.color.holo_orange_light),
    EXTRASYSTOLES_FREQUENT(7, "extrasystoles_frequent", android.R.color.holo_orange_light),

    /**
     * Marks 6 to 4 use holo_green_dark; the pacemaker entry uses holo_blue_bright.
     */
    EXTRASYSTOLES_ISOLATED(6, "extrasystoles_isolated", android.R.color.holo_green_dark),
    INCREASED_HRV(5, "increased_hrv", android.R.color.holo_green_dark),
    SINUS(4, "sinus", android.R.color.holo_green_dark),
    PACEMAKER_RHYTHM(3, "pacemaker_rhythm", android.R.color.holo_blue_bright),

    /**
     * Marks 2 and 1 also use holo_blue_bright, and NO_DIAGNOSIS alone takes darker_gray.
     */
    QUALITY_TO_LOW(2, "quality_to_low", android.R.color.holo_blue_bright),
    PHONE_INCOMPATIBLE(1, "phone_incompatible", android.R.color.holo_blue_bright),
    NO_DIAGNOSIS(0, "no_diagnosis", android.R.color.darker_gray),

    /**
     * Shares mark 0 with NO_DIAGNOSIS, so the mark alone does not tell these two apart.
     */
    BACKLOGGED(0, "backlogged", android.R.color.holo_green_light),
    ;

    private Diagnosis(int mark, String diagnosis, int color) {
    }
}
