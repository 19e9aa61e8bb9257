package scratchads;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.quatavan.giveakiss.activity.ResultActivity;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ScratchAdsProbe {
    @Test
    public void probe() {
        final PrintStream orig = System.err;
        System.setErr(new PrintStream(orig) {
            @Override public void println(String s) {
                if (s != null && s.contains("Invalid ID")) { new Throwable("HERE").printStackTrace(orig); }
                super.println(s);
            }
            @Override public PrintStream printf(String f, Object... a) {
                if (f.contains("Invalid ID")) { new Throwable("HERE").printStackTrace(orig); }
                return super.printf(f, a);
            }
            @Override public PrintStream format(String f, Object... a) {
                if (f.contains("Invalid ID")) { new Throwable("HERE").printStackTrace(orig); }
                return super.format(f, a);
            }
            @Override public void print(String s) {
                if (s != null && s.contains("Invalid ID")) { new Throwable("HERE").printStackTrace(orig); }
                super.print(s);
            }
        });
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("COUPLE_TEST", false).putExtra("RESULT", new int[]{1,2,3});
        Robolectric.buildActivity(ResultActivity.class, i).setup();
        System.setErr(orig);
    }
}
