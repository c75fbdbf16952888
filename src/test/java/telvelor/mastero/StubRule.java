/*
 * JUnit rule that is itself a BackendStub. apply wraps each test so the server starts, the signIn
 * consumer runs with the application context, and the test runs. The server then shuts down in a
 * finally block, even when the test or sign-in throws. The no-argument constructor uses an empty
 * consumer, so preferences are left untouched.
 */
package telvelor.mastero;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.function.Consumer;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import stubs.BackendStub;

/** The back end's stand-in as a test's @Rule: started before each test (before its @Before), then
 *  signIn (e.g. TestUtil::signIn) is given the application; shut down after the test's @After. */
public class StubRule extends BackendStub implements TestRule {
    private final Consumer<Context> signIn;

    public StubRule() {
        this(context -> { });
    }

    public StubRule(Consumer<Context> signIn) {
        this.signIn = signIn;
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                start();
                try {
                    signIn.accept(ApplicationProvider.getApplicationContext());
                    test.evaluate();
                } finally {
                    shutdown();
                }
            }
        };
    }
}
