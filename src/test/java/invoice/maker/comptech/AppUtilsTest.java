/*
 * Robolectric checks of two AppUtils helpers: amount parsing with its fallback to zero, and due
 * dates computed from an index into termOptions.
 */
package invoice.maker.comptech;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void amountTypedWronglyReadsAsZero() {
        assertEquals(12.5f, AppUtils.parseAmount("12.5"), 0);
        assertEquals(8.25f, AppUtils.parseAmount(AppUtils.formatDecimal(8.25f)), 0);
        // Text that does not parse, such as a comma decimal or a lone dot, gives 0 rather than an
        // exception.
        assertEquals(0f, AppUtils.parseAmount("12,5x"), 0);
        assertEquals(0f, AppUtils.parseAmount("."), 0);
    }

    @Test
    public void dueDateAddsTheDaysOfTheTerms() {
        assertEquals("20131231", AppUtils.addDays("20131231", 0));
        // The second argument indexes termOptions rather than counting days. Indices 0 to 7 add
        // that many days, 8 adds 14, 9 adds 30 and 12 adds 90, each crossing a year end here.
        assertEquals("20140101", AppUtils.addDays("20131231", 1));
        assertEquals("20140107", AppUtils.addDays("20131231", 7));
        assertEquals("14 days", AppUtils.termOptions[8]);
        assertEquals("20140114", AppUtils.addDays("20131231", 8));
        assertEquals("30 days", AppUtils.termOptions[9]);
        // 2024 is a leap year: 31 January plus 30 days passes 29 February and lands on 1 March.
        assertEquals("20240301", AppUtils.addDays("20240131", 9));
        assertEquals("90 days", AppUtils.termOptions[12]);
        assertEquals("20140331", AppUtils.addDays("20131231", 12));
    }
}
