package cn.galsalia.client.util;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;

import java.util.Arrays;
import java.util.Comparator;

import cn.galsalia.client.AppTest;

/** A price is shown as a red "¥integer" part and a red ".2-digit decimal" part between its texts. */
public class SpannedPriceTest extends AppTest {

    @Test
    public void splitsPriceIntoIntegerAndDecimalParts() {
        Spanned price = SpannedPrice.getAnewString("折扣价", 1234.5, "元");
        assertEquals("折扣价¥1234.50元", price.toString());
        ForegroundColorSpan[] red = price.getSpans(0, price.length(), ForegroundColorSpan.class);
        Arrays.sort(red, Comparator.comparingInt(price::getSpanStart));
        assertEquals(2, red.length);
        assertEquals("¥1234", text(price, red[0]));
        assertEquals(".50", text(price, red[1]));
        // A server string is rounded to 2 decimals before the split.
        assertEquals("¥8.46", SpannedPrice.getAnewString("8.456").toString());
    }

    private static String text(Spanned s, Object span) {
        return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
    }
}
