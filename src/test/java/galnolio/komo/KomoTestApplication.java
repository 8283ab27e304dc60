package galnolio.komo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts Komo the way its application does and runs the JUnit classes named in KOMO_TESTS on a
 * second thread while the workbench runs; closes the workbench when they are done.
 */
public class KomoTestApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// KOMO_TESTS holds fully qualified class names separated by commas.
		for (String name : System.getenv("KOMO_TESTS").split(",")) {
			classes.add(Class.forName(name));
		}
		// An array, so the runner thread can hand its result back.
		Result[] result = new Result[1];
		Thread runner = new Thread(() -> {
			try {
				Ui.waitForWorkbench();
				JUnitCore junit = new JUnitCore();
				junit.addListener(new TextListener(System.out));
				result[0] = junit.run(classes.toArray(new Class<?>[0]));
			} finally {
				// Closing the workbench ends Application.run, even when the tests throw; join
				// depends on that.
				Ui.closeWorkbench();
			}
		});
		runner.start();
		// Runs the workbench on this thread until it is closed.
		new Application().run(null);
		runner.join();
		// No result, because the runner failed before JUnit finished, counts as one failure.
		int failed = result[0] == null ? 1 : result[0].getFailureCount();
		int run = result[0] == null ? 0 : result[0].getRunCount();
		System.out.println((run - failed) + " passed, " + failed + " failed");
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}

}
