/*
 * Drives a row of six aspect-ratio icons: the selected one shows its white icon on the yellow
 * background, and the others show grey icons on white. initCarosel starts the selection from
 * MemeData's ratioIndex and gives each icon a click handler. Each click recolours the whole row,
 * then reports the index to the listener. All state is static, so initCarosel must run before any
 * icon is switched.
 */
package com.obletix.graphics;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletix.data.MemeData;
import com.obletix.videogifmeme.R;

public class CarouselHelper {

    private static int zomboYellow;
    private static int zomboWhite;
    private static boolean doWhiteSwitch = true;
    /**
     * Shared by every click handler, and each initCarosel call replaces it, so handlers made by an
     * earlier call report to the newest listener.
     */
    private static CarouselListener carouselListener;

    /**
     * Entry i of greyIcons, whiteIcons and the ImageView array in initCarosel must describe the
     * same ratio, since all three are read with the same index.
     */
    private static int[] greyIcons;
    private static int[] whiteIcons;

    public static void initCarosel(LinearLayout rootView, Context context, CarouselListener carouselListaner) {

        greyIcons = new int[]{
                R.drawable.ratio_4_3_land,
                R.drawable.ratio_16_9_land,
                R.drawable.ratio_1_1,
                R.drawable.ratio_4_3_port,
                R.drawable.ratio_16_9_port,
                R.drawable.ratio_biggest,
        };

        whiteIcons = new int[] {
                R.drawable.ratio_4_3_land_white,
                R.drawable.ratio_16_9_land_white,
                R.drawable.ratio_1_1_white,
                R.drawable.ratio_4_3_port_white,
                R.drawable.ratio_16_9_port_white,
                R.drawable.ratio_biggest_white,
        };

        int iconIndex;

        CarouselHelper.carouselListener = carouselListaner;
        MemeData edit = MemeData.getMemeData(false);

        zomboYellow = context.getResources().getColor(R.color.zomboYellow);
        zomboWhite = context.getResources().getColor(R.color.zomboWhite);

        final ImageView carRat43 = (ImageView)rootView.findViewById(R.id.carRat43);
        final ImageView carRat169 = (ImageView)rootView.findViewById(R.id.carRat169);
        final ImageView carRat11 = (ImageView)rootView.findViewById(R.id.carRat11);
        final ImageView carRat34 = (ImageView)rootView.findViewById(R.id.carRat34);
        final ImageView carRat916 = (ImageView)rootView.findViewById(R.id.carRat916);
        final ImageView carRatBig = (ImageView)rootView.findViewById(R.id.carRatBig);

        final ImageView[] imageRatioArray = new ImageView[] {
                carRat43, carRat169, carRat11, carRat34, carRat916, carRatBig
        };

        // A saved index outside 0 to 5 leaves all six icons grey.
        iconIndex = edit.ratioIndex;

        for(int i=0; i < imageRatioArray.length; i++) {

            final ImageView imageRatio = imageRatioArray[i];
            boolean isDrawWhite = i==iconIndex;

            switchIcon(isDrawWhite, imageRatio, i);

            final int iCopy = i;
            imageRatio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recolours before notifying, so the row already shows the new choice when
                    // itemSelected runs.
                    setSelectedColor(imageRatioArray, iCopy);

                    if (carouselListener != null) {
                        carouselListener.itemSelected(iCopy);
                    }
                }
            });
        }
    }

    /**
     * Redraws all six icons, so the previous selection never needs to be tracked.
     */
    private static void setSelectedColor(ImageView[] imageRatioArray, int iCopy) {
        for(int i=0; i < imageRatioArray.length; i++) {

            final ImageView imageRatio = imageRatioArray[i];
            boolean isDrawWhite = i==iCopy;

            switchIcon(isDrawWhite, imageRatio, i);
        }
    }

    /**
     * Reads the static colours and icon arrays, so it only works after initCarosel has filled
     * them; icoInd must be 0 to 5.
     */
    private static void switchIcon(boolean drawWhite, ImageView imageRatio, int icoInd) {
        if (drawWhite) {
            imageRatio.setBackgroundColor(zomboYellow);
            imageRatio.setImageResource(whiteIcons[icoInd]);
        } else {
            imageRatio.setBackgroundColor(zomboWhite);
            imageRatio.setImageResource(greyIcons[icoInd]);
        }

    }

    public interface CarouselListener {
        public void itemSelected(int index);
    }
}
