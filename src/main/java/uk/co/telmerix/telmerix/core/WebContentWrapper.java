/*
 * Builds a complete HTML page around an HTML fragment. The page has a viewport sized to a given
 * width and fixed styles that keep images and frames within the page.
 */
package uk.co.telmerix.telmerix.core;

public class WebContentWrapper
{
    public static String HtmlHeader(double w, double h)
    {
        String html = "<head>";

        // String.valueOf on a double keeps a decimal, so w = 360 gives width=360.0px.
        html += "<meta name=\"viewport\" content=\"width=" + String.valueOf(w)+"px\">";
        html += "<script type=\"text/javascript\" > document.documentElement.style.msScrollTranslation = 'vertical-to-horizontal';</script>";

        html += "<style>";

        html += "html { -ms-text-size-adjust:100%;}";
        html += "h2{font-size: 32px} body {background:white;color:black;font-family:'Segoe UI';font-size:14px;margin:0;padding:10px;display: block;position: relative;z-index: 0;}";
        html += "img,p.object,iframe { max-width:100%; height:auto }";
        html += "a {color:blue}";
        html += ".img-responsive {display:block;max-width:100%;height:auto;}";
        html += "</style>";

        html += "</head>";

        return html;
    }

    public static String WrapHtml(String content,double w,double h)
    {
        String html = "<html>";

        html += HtmlHeader(w,h);
        html += "<body>";
        html += "<article class=\"content\">";
        // Content is inserted as is, so it must already be HTML.
        html += content;
        html += "</article>";
        html += "</body>";
        html += "</html>";

        return html;
    }
}
