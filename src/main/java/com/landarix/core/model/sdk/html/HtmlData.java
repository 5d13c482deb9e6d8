/*
 * Holds the HTML part of a response, bound by Jackson from the fields HTMLHead, SmallScreenHTML,
 * LargeScreenHTML, SmallScreenURL and LargeScreenURL, and builds a full page from it. generateHtml
 * puts the head's CSS and JS and the small-screen markup into MASTER_TEMPLATE. supportsHtml tells
 * whether either markup variant was sent.
 */
package com.landarix.core.model.sdk.html;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.landarix.java.sanity.MustExist;
import com.landarix.java.sanity.SanityCheck;

@SanityCheck
public class HtmlData {

    /**
     * Has three %s slots, filled in order with the head CSS, the head JS, then the body; each
     * value is inserted verbatim with no escaping.
     */
    public static String MASTER_TEMPLATE = "<!DOCTYPE html>" +
            "<html lang=\"en\">" +
            "<head>" +
            "%s" +
            "%s" +
            "</head>" +
            "<body>" +
            "%s" +
            "</body>" +
            "</html>";

    @MustExist
    @JsonProperty("HTMLHead")
    HtmlHead htmlHead;


    @JsonProperty("SmallScreenHTML")
    String smallScreenHtml;

    @JsonProperty("LargeScreenHTML")
    String largeScreenHtml;



    @JsonProperty("SmallScreenURL")
    String smallScreenUrl;

    @JsonProperty("LargeScreenURL")
    String largeScreenUrl;



    public HtmlHead getHtmlHead() {
        return htmlHead;
    }

    public void setHtmlHead(HtmlHead htmlHead) {
        this.htmlHead = htmlHead;
    }

    public String getSmallScreenHtml() {
        return smallScreenHtml;
    }

    public void setSmallScreenHtml(String smallScreenHtml) {
        this.smallScreenHtml = smallScreenHtml;
    }

    public String getLargeScreenHtml() {
        return largeScreenHtml;
    }

    public void setLargeScreenHtml(String largeScreenHtml) {
        this.largeScreenHtml = largeScreenHtml;
    }

    public String getSmallScreenUrl() {
        return smallScreenUrl;
    }

    public void setSmallScreenUrl(String smallScreenUrl) {
        this.smallScreenUrl = smallScreenUrl;
    }

    public String getLargeScreenUrl() {
        return largeScreenUrl;
    }

    public void setLargeScreenUrl(String largeScreenUrl) {
        this.largeScreenUrl = largeScreenUrl;
    }

    /**
     * Throws NullPointerException if htmlHead is null. A null css, js or smallScreenHtml is
     * written as the text "null" by String.format. Only the small-screen markup becomes the body;
     * the large-screen markup and both URLs are not used here.
     */
    public String generateHtml(){
        return String.format(MASTER_TEMPLATE, htmlHead.getCss(), htmlHead.getJs(), smallScreenHtml);
    }

    /**
     * True when at least one markup variant is set. URLs alone do not count, and an empty string
     * counts as present.
     */
    public boolean supportsHtml(){
        return smallScreenHtml != null || largeScreenHtml != null;
    }


    @SanityCheck
    public static class HtmlHead {

        @MustExist
        @JsonProperty("CSS")
        String css;

        @MustExist
        @JsonProperty("JS")
        String js;

        public String getCss() {
            return css;
        }

        public void setCss(String css) {
            this.css = css;
        }

        public String getJs() {
            return js;
        }

        public void setJs(String js) {
            this.js = js;
        }
    }
}
