/*
 * Builds the HTML that quotes an earlier message in a reply or forward. The result is a horizontal
 * rule, a grey header box with localized labels for sender, send date, recipients, an optional cc
 * line and the subject, and then the original content in a paragraph. buildQuote is static and
 * pulls its labels from the given Context.
 */
package com.zaltavio.mail.ui;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavio.hbzy.R;

import java.util.regex.Pattern;

public abstract class QuotedTextBuilder {
    /**
     * Pattern used to find the start of an HTML document.
     */
    private static final Pattern htmlPattern = Pattern.compile(
            "(?si:.*?(<html(?:>|\\s+[^>]*>)).*)");
    /**
     * Pattern used to find the head element within an HTML document.
     */
    private static final Pattern headPattern = Pattern.compile(
            "(?si:.*?(<head(?:>|\\s+[^>]*>)).*)");
    /**
     * Pattern used to find the body element within an HTML document.
     */
    private static final Pattern bodyPattern = Pattern.compile(
            "(?si:.*?(<body(?:>|\\s+[^>]*>)).*)");
    /**
     * Pattern used to find the end of an HTML document.
     */
    private static final Pattern htmlEndPattern = Pattern.compile(
            "(?si:.*(</html>).*?)");
    /**
     * Pattern used to find the end of the body element.
     */
    private static final Pattern bodyEndPattern = Pattern.compile(
            "(?si:.*(</body>).*?)");

    /**
     * from, to, cc and subject pass through NameFormatter.format. date and content are appended
     * unchanged, so content must already be HTML.
     */
    public static String buildQuote(Context context, String from, String to, String cc, String subject, String date, String content) {
        StringBuilder builder = new StringBuilder();

        // Inline styles keep the header's look without relying on a stylesheet in the receiving
        // document.
        builder.append("<hr style='border:none;border-top:solid #B5C4DF 1.0pt'>");
        builder.append("<div style='background:#EFEFEF;font-size:10.0pt;font-family:\"Tahoma\",\"sans-serif\";padding: 5pt'>");
        builder.append("<b>");
        builder.append(context.getString(R.string.message_compose_quote_header_from));
        builder.append("</b> ");
        builder.append(NameFormatter.format(from));
        builder.append("<br>\n");

        builder.append("<b>");
        builder.append(context.getString(R.string.message_compose_quote_header_send_date));
        builder.append("</b> ");
        builder.append(date);
        builder.append("<br>\n");

        builder.append("<b>");
        builder.append(context.getString(R.string.message_compose_quote_header_to));
        builder.append("</b> ");
        builder.append(NameFormatter.format(to));
        builder.append("<br>\n");

        // The cc line is left out entirely when cc is null or empty.
        if (!TextUtils.isEmpty(cc)) {
            builder.append("<b>");
            builder.append(context.getString(R.string.message_compose_quote_header_cc));
            builder.append("</b> ");
            builder.append(NameFormatter.format(cc));
            builder.append("<br>\n");
        }

        builder.append("<b>");
        builder.append(context.getString(R.string.message_compose_quote_header_subject));
        builder.append("</b> ");
        builder.append(NameFormatter.format(subject));
        builder.append("<br>\n");

        builder.append("</div>\n");

        // Content goes inside a single p element after the header box.
        builder.append("<p>");
        builder.append(content);
        builder.append("</p>");


        return builder.toString();
    }
}
