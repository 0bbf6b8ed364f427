package cz.dalnodex.iamdj.helpers;

import android.content.Context;

import cz.dalnodex.iamdj.R;

import java.util.Random;

public class Utils {
    private static final int[] LOOP_IMAGES = {R.drawable.loop_image_1, R.drawable.loop_image_2, R.drawable.loop_image_3};
    private static final Random RANDOM = new Random();

    /**
     * A placeholder picture for a sample without a waveform image: the resource id of one of the
     * loop images, picked at random.
     */
    public static int getRandomLoopImage(Context context) {
        return LOOP_IMAGES[RANDOM.nextInt(LOOP_IMAGES.length)];
    }
}
