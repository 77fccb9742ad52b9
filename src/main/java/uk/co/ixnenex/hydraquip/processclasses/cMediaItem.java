/*
 * Groups one category's media into three lists: videos, PDFs and other files. The category is
 * fixed at construction. The lists are kept by reference exactly as passed in, so the getters
 * return the stored lists themselves. Callers that add to or remove from them change this item,
 * and each setter replaces a whole list.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import java.util.ArrayList;

public class cMediaItem {
    private final String mstrCategory;

    private ArrayList<cMedia> marrVideos;
    private ArrayList<cMedia> marrPdf;
    private ArrayList<cMedia> marrOther;

    public cMediaItem(String category, ArrayList<cMedia> videoList, ArrayList<cMedia> pdfList,ArrayList<cMedia> OtherList) {
        mstrCategory = category;
        setVideoList(videoList);
        setPdfList(pdfList);
        setOtherList(OtherList);
    }

    public String getCategory() {
        return mstrCategory;
    }

    public ArrayList<cMedia> getVideoList() {
        return marrVideos;
    }

    public void setVideoList(ArrayList<cMedia> mVideoList) {
        this.marrVideos = mVideoList;
    }

    public ArrayList<cMedia> getPdfList() {
        return marrPdf;
    }

    public void setPdfList(ArrayList<cMedia> mPdfList) {
        this.marrPdf = mPdfList;
    }


    public ArrayList<cMedia> getOtherList() {
        return marrOther;
    }

    public void setOtherList(ArrayList<cMedia> marrOther) {
        this.marrOther = marrOther;
    }
}
