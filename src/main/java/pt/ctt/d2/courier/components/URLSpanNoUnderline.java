/*
 * A URL span that draws its link text without an underline.
 */
package pt.ctt.d2.courier.components;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {
	public URLSpanNoUnderline(String url) {
		super(url);
	}

	@Override
    public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
	    // Must follow the super call, which sets the link colour and turns underlining on.
	    ds.setUnderlineText(false);
	}
}
