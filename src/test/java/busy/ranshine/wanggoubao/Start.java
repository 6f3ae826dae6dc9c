/*
 * Builds and sets up the home activity under Robolectric, then prints the text of its visible text
 * views in tree order and the class of the first activity it started.
 */
package busy.ranshine.wanggoubao;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import busy.ranshine.wanggoubao.frame.main_account_homepage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The README's start: opens the launcher screen against the server stand-in and prints what it shows. */
public class Start extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		main_account_homepage home = Robolectric.buildActivity(main_account_homepage.class).setup().get();
		waitFor(() -> true);
		System.out.println("== " + home.getClass().getSimpleName() + " shows:");
		print(home.getWindow().getDecorView());
		// Robolectric's getNextStartedActivity gives null when nothing was started, so the test
		// then fails here with a NullPointerException.
		System.out.println("== it opens: " + shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Depth-first walk that checks only each TextView's own visibility, so text inside a hidden
	 * parent is still printed.
	 */
	private static void print(View view)
	{
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println(((TextView) view).getText());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i));
	}
}
