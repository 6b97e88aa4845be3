package mp.bhulekh.khasra.khatoni;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): starts the land-record server
 * stand-in, creates MainActivity as Android would and prints what its screen then holds, with the
 * districts that its district field lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivityTest.startServer();
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            MainActivityTest.awaitReply();
            print(activity.getWindow().getDecorView());
            System.out.println("Districts from the server: " + MainActivityTest.open(activity, R.id.textView_district));
        } finally {
            MainActivityTest.stopServer();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (textView.getText().length() > 0 ? textView.getText() : "(" + textView.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            System.out.println(view.getClass().getSimpleName());
        }
    }
}
