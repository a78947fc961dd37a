/*
 * Separates the blocking network and file work of the manual from the display that presents ready
 * images.
 */
package com.zaltavio.hbzy.manual;

interface ManualContract {

    interface ManualModel {

        boolean checkForNewFeatures();

        ManualData.ManualImages getImages();

        boolean markAsRead();

        boolean prepareImages();
    }

    interface ManualDisplay {
        void showImages(ManualData.ManualImages images);
    }
}
