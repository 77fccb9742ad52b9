/*
 * Holds a page preview's title, description, image URL and page URL, filled from the Open Graph
 * meta tags of a jsoup Document. LoadFromDoc reads og:title, og:description, og:image and og:url.
 * When no image is found it falls back to an icon link, then resolves a relative image path
 * against the page URL. SameAsUrl compares the stored Url with a given one.
 */
package uk.co.ixnenex.sdk.util;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class cOpenGraphData {

    private static final String TAG = "cOpenGraphData";

    public String Title;

    public String Desc;

    public String ImageUrl;

    public String Url;


    /**
     * Default Constructor
     */
    public cOpenGraphData() {
        // Empty strings rather than null let SameAsUrl and the isEmpty checks in LoadFromDoc run
        // on a default object.
        this.Title = "";
        this.Desc = "";
        this.ImageUrl = "";
        this.Url = "";
    }


    /**
     * Non Default Constructor with params
     *
     * @param strTitle
     * @param strDesc
     * @param strImageUrl
     * @param strUrl
     */
    public cOpenGraphData(String strTitle, String strDesc, String strImageUrl, String strUrl) {
        this.Title = strTitle;
        this.Desc = strDesc;
        this.ImageUrl = strImageUrl;
        this.Url = strUrl;
    }


    /**
     * Checks if the Specified Url is same as the one stored in object
     *
     * @param url
     * @return boolean indicating if Url is same
     */
    public boolean SameAsUrl(String url) {
        // Exact, case-sensitive match; Url must be non-null, which the four-argument constructor
        // does not check.
        return Url.equals(url);
    }


    /**
     * Load Open Graph Data from the JSoup Document Object
     *
     * @param doc
     */
    public void LoadFromDoc(Document doc) {
        // Fields are not cleared first, so a tag that is missing keeps the earlier value, and when
        // a property repeats the last tag wins.
        Elements ogElements = doc.select("meta[property^=og:]");
        if (ogElements != null) {
            if (ogElements.size() > 0) {
                for (Element oElement : ogElements) {
                    if (oElement != null) {
                        String strProperty = oElement.attr("property");
                        if (!TextUtils.isEmpty(strProperty)) {
                            switch (strProperty) {
                                case "og:title":
                                    this.Title = oElement.attr("content");
                                    break;
                                case "og:description":
                                    this.Desc = oElement.attr("content");
                                    break;
                                case "og:image":
                                    this.ImageUrl = oElement.attr("content");
                                    break;
                                case "og:url":
                                    this.Url = oElement.attr("content");
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // Used only when no og:image was found: takes the href of the first link whose rel is
        // exactly icon and whose href is non-empty; any other rel falls to the empty default.
        if (TextUtils.isEmpty(this.ImageUrl)) {
            Elements faviconElements = doc.select("link[rel^=icon]");
            if (faviconElements != null) {
                if (faviconElements.size() > 0) {
                    for (Element oElement : faviconElements) {
                        if (oElement != null) {
                            String strRel = oElement.attr("rel");
                            if (!TextUtils.isEmpty(strRel)) {
                                switch (strRel) {
                                    case "icon":
                                        // Falls through into the shared break, which adds nothing.
                                        this.ImageUrl = oElement.attr("href");
                                    case "shortcut icon":
                                    default:
                                        break;
                                }

                                if (!TextUtils.isEmpty(this.ImageUrl)) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(this.ImageUrl) && !this.ImageUrl.startsWith("https://")) {
            if (!TextUtils.isEmpty(this.Url)) {
                if (!this.ImageUrl.contains(this.Url)) {
                    try {
                        this.ImageUrl = new URL(new URL(this.Url), this.ImageUrl).toString();
                    } catch (MalformedURLException e) {
                        // Keep the image url as found when it cannot be resolved against the page url.
                    }
                }
            }
        }

    }


    /**
     * String representation of the object
     */
    @Override
    public String toString() {
        return "cOpenGraphData{" +
                "Title='" + Title + '\'' +
                ", Desc='" + Desc + '\'' +
                ", ImageUrl='" + ImageUrl + '\'' +
                ", Url='" + Url + '\'' +
                '}';
    }

}
