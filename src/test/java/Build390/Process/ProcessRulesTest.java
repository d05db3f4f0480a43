/*
 * Checks the Build390.Process rules using small steps and processes defined here. Rec and Fn
 * append to the shared LOG list, and each test compares LOG with the expected order of runs, undos
 * and "heard" completion notices. ListProcess serves its steps from a list by index and logs every
 * completion it hears about itself. Before each test, MBGlobals.Build390_path is pointed at a
 * fresh temporary directory, and it is restored afterwards. The last test also runs a HostServer
 * on a free port to show that the cleanup of a failed run frees a driver lock.
 */
package Build390.Process;

import static org.junit.jupiter.api.Assertions.*;

import Build390.ClientRun;
import Build390.GeneralError;
import Build390.HostError;
import Build390.MBBuild;
import Build390.MBBuildException;
import Build390.MBBuildLoader;
import Build390.MBClient;
import Build390.MBGlobals;
import Build390.MBSetup;
import Build390.MBStatus;
import Build390.StopError;
import Build390.LogProcess.LogEvent;
import Build390.LogProcess.LogEventProcessor;
import Build390.Mainframe.DriverInformation;
import Build390.Mainframe.ReleaseInformation;
import Build390.Process.Steps.*;
import java.io.File;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import mainframe.HostServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of processes and steps: order, failure, undo, restart from a saved build, concurrency, cleanup. */
class ProcessRulesTest {
    /**
     * Synchronized because ConcurrentSteps can run Fn steps on several threads that all append
     * here.
     */
    static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    static final LogEventProcessor LEP = new LogEventProcessor();
    /**
     * One status object, built with null, is shared by every process in these tests.
     */
    static final MBStatus STATUS = new MBStatus(null);

    @TempDir
    File dir;
    /**
     * Holds the global path saved in clear so that restore can put it back.
     */
    String path;

    @BeforeEach
    void clear() {
        // LOG is static and outlives each test, so it is emptied first.
        LOG.clear();
        path = MBGlobals.Build390_path;
        // The path ends with a separator.
        MBGlobals.Build390_path = dir.getAbsolutePath() + File.separator;
    }

    @AfterEach
    void restore() {
        MBGlobals.Build390_path = path;
    }

    /** Logs its name when run; fails while fail is set; logs its undo. */
    static class Rec extends ProcessStep {
        /**
         * By default a step succeeds and can be undone.
         */
        boolean fail, undoable = true;
        Rec(AbstractProcess p, String name) { super(p, name); }
        public void execute() throws MBBuildException {
            LOG.add(getName());
            // The name is logged before the throw, so a failed step still appears in LOG.
            if (fail) throw new GeneralError(getName() + " failed");
        }
        public boolean isUndoable() { return undoable; }
        public void undoProcess() { LOG.add("undo " + getName()); }
    }

    /**
     * Unlike Runnable, a Body may throw checked exceptions such as InterruptedException from await
     * or sleep.
     */
    interface Body { void run() throws Exception; }

    /** Runs a body, then logs its name; readiness as given. */
    static class Fn extends ProcessStep {
        final Body body;
        /**
         * Both default to always true; tests replace them to gate a step or mark it as never
         * runnable.
         */
        BooleanSupplier ready = () -> true, canEver = () -> true;
        Fn(AbstractProcess p, String name, Body body) { super(p, name); this.body = body; }
        public void execute() throws MBBuildException {
            // MBBuildException subclasses pass through unchanged, so the same GeneralError object
            // reaches the caller. Any other exception is wrapped in a GeneralError. The name is
            // logged only after the body returns normally.
            try { body.run(); } catch (MBBuildException e) { throw e; } catch (Exception e) { throw new GeneralError(e.toString(), e); }
            LOG.add(getName());
        }
        public boolean isReadyForExecution() { return ready.getAsBoolean(); }
        public boolean canEverBeReadyForExecution() { return canEver.getAsBoolean(); }
    }

    /** Runs its list of steps, listens to itself and saves its build when it has one. */
    static class ListProcess extends AbstractProcess implements ProcessActionListener {
        final List<ProcessStep> steps = new ArrayList<>();
        MBBuild build;
        /**
         * The process listens to itself, so each completion adds "heard true" or "heard false" to
         * LOG.
         */
        ListProcess(int count) { super("list", count, LEP, STATUS); addProcessActionListener(this); }
        Rec add(String name) { Rec r = new Rec(this, name); steps.add(r); return r; }
        /**
         * The iteration is ignored. Past the end of the list this returns null, which ends the run
         * even if the step count is higher.
         */
        protected ProcessStep getProcessStep(int step, int it) { return step < steps.size() ? steps.get(step) : null; }
        /**
         * Saves only when a build is attached, as in the restart test.
         */
        public void childSave() throws MBBuildException { if (build != null) build.save(); }
        public void handleProcessCompletion(AbstractProcess ap) { LOG.add("heard " + ap.hasCompletedSuccessfully()); }
    }

    @Test
    void stepsRunInOrderUntilANullStepAndTheCountMayChangeWhileRunning() throws Exception {
        ProcessWrapperForSingleStep wrapper = new ProcessWrapperForSingleStep(LEP, STATUS);
        Rec only = new Rec(wrapper, "only");
        wrapper.setStep(only);
        wrapper.externalRun();
        assertTrue(wrapper.hasCompletedSuccessfully());
        assertEquals(List.of("only"), LOG);
        // The run list holds RepeatedProcessStep wrappers, and getStep returns the Rec that was
        // set.
        assertSame(only, ((AbstractProcess.RepeatedProcessStep) wrapper.getStepsThatHaveRun().get(0)).getStep());

        LOG.clear();
        // The count starts at 1, so only the preStep of step 0 raising it to 5 lets further steps
        // run.
        ListProcess p = new ListProcess(1) {
            protected void preStep(int step, int it) {
                if (step == 0) setNumberOfSteps(5);
                if (step < 3) add("s" + step); // made here, so only found when getProcessStep comes after
            }
        };
        p.externalRun();
        // Steps 3 and 4 are never added, so getProcessStep returns null at step 3 and the run ends
        // successfully even though the count is 5.
        assertEquals(List.of("s0", "s1", "s2", "heard true"), LOG);
    }

    @Test
    void aFailureStopsTheRunIsHeardBeforeExternalRunRethrowsAndRunLogsIt() throws Exception {
        ListProcess p = new ListProcess(3);
        p.add("a"); p.add("b").fail = true; p.add("c");
        // c never runs. The listener logs "heard false" before externalRun rethrows b's error.
        assertEquals("b failed", assertThrows(GeneralError.class, p::externalRun).getUserMessage());
        assertEquals(List.of("a", "b", "heard false"), LOG);
        assertFalse(p.hasCompletedSuccessfully());

        List<LogEvent> events = new ArrayList<>();
        LogEventProcessor lep = new LogEventProcessor();
        lep.addEventListener(events::add);
        // Attaches a fresh processor that collects every event.
        p.setLEPAndStatusHandler(lep, STATUS);
        // Unlike externalRun, run does not throw here; b's failure reaches the processor as an
        // EXCEPTION event carrying its message.
        p.run();
        assertTrue(events.stream().anyMatch(e -> e.getType() == LogEvent.EXCEPTION && e.getMessage().equals("b failed")));
    }

    @Test
    void undoWalksTheStepsThatRanInReverseWhereUndoableIntoNestedProcesses() throws Exception {
        // Order: a, b (not undoable), the child process wrapped as one step, then d, which fails
        // and is not undoable.
        ListProcess p = new ListProcess(4);
        p.add("a"); p.add("b").undoable = false;
        ListProcess child = new ListProcess(2);
        child.add("c1"); child.add("c2");
        p.steps.add(new FullProcess(child, p));
        Rec d = p.add("d");
        d.fail = true;
        d.undoable = false;
        // The listener only receives completions of p, since the child logs its own "heard true".
        // The checked exception is wrapped because the listener cannot throw it.
        p.addProcessActionListener(ap -> {
            try { ap.undoProcess(); } catch (MBBuildException e) { throw new AssertionError(e); }
        });
        assertThrows(GeneralError.class, p::externalRun);
        // Undo walks back from d: d and b are skipped as not undoable, the child is undone c2 then
        // c1, and a comes last.
        assertEquals(List.of("a", "b", "c1", "c2", "heard true", "d", "heard false", "undo c2", "undo c1", "undo a"), LOG);
    }

    @Test
    void aSavedBuildCarriesItsProcessForARestartThatSkipsAndUndoesBeforeRerun() throws Exception {
        ListProcess p = new ListProcess(4);
        // With a build attached, childSave stores it, so it can be loaded again by its id.
        p.build = new MBBuild(LEP);
        p.build.setProcessForThisBuild(p);
        // b runs on every restart, c is undone before it runs again, and d fails the first run.
        p.add("a"); p.add("b").setAlwaysRun(true); p.add("c").setUndoBeforeRerun(true); p.add("d").fail = true;
        assertThrows(GeneralError.class, p::externalRun);

        LOG.clear();
        // The loaded build carries its own process, and all four steps, including the failed d,
        // are recorded as having run.
        MBBuild saved = (MBBuild) MBBuildLoader.loadBuild(p.build.get_buildid(), LEP);
        ListProcess again = (ListProcess) saved.getProcessForThisBuild();
        assertEquals(4, again.getStepsThatHaveRun().size());
        ((Rec) again.steps.get(3)).fail = false;
        // Restarting at step index 2: a is skipped, b runs because it always runs, c is undone and
        // then rerun, and d now succeeds.
        again.prepareRestart(2, 0, LEP, STATUS);
        again.externalRun();
        assertEquals(List.of("b", "undo c", "c", "d"), LOG);
        // The run list of the loaded process refers to its own loaded steps, not to p's.
        assertSame(again.steps.get(0), ((AbstractProcess.RepeatedProcessStep) again.getStepsThatHaveRun().get(0)).getStep());
    }

    @Test
    void concurrentStepsRunReadyStepsInParallelOrSeriallyDropNeverReadyAndKeepOrThrowTheFirstFailure() throws Exception {
        ProcessWrapperForSingleStep w = new ProcessWrapperForSingleStep(LEP, STATUS);
        ConcurrentSteps parallel = new ConcurrentSteps("parallel", w);
        CountDownLatch both = new CountDownLatch(2);
        // Each of x and y counts down and then waits up to 5 seconds for the other. The wait only
        // ends in time if both run at the same time; otherwise the step fails with "not parallel".
        Body meet = () -> { both.countDown(); if (!both.await(5, TimeUnit.SECONDS)) throw new GeneralError("not parallel"); };
        Fn gated = new Fn(w, "after x", () -> {});
        // Runs only after x has logged.
        gated.ready = () -> LOG.contains("x");
        Fn never = new Fn(w, "never", () -> {});
        never.ready = () -> LOG.contains("x");
        // A step that can never be ready is dropped instead of being waited for forever. That
        // leaves three names: x, y and "after x".
        never.canEver = () -> false;
        parallel.addStepToRun(gated); parallel.addStepToRun(never);
        parallel.addStepToRun(new Fn(w, "x", meet)); parallel.addStepToRun(new Fn(w, "y", meet));
        w.setStep(parallel);
        w.externalRun();
        assertEquals(3, LOG.size(), LOG.toString());
        assertTrue(LOG.indexOf("after x") > LOG.indexOf("x"));

        LOG.clear();
        ConcurrentSteps serial = new ConcurrentSteps("serial", w);
        // In serial mode each step logs "start" and its name before the next step starts, despite
        // the 50 ms sleep.
        serial.forceStepsToExecuteSerially();
        for (String n : new String[] {"s1", "s2"})
            serial.addStepToRun(new Fn(w, n, () -> { LOG.add("start"); Thread.sleep(50); }));
        serial.execute();
        assertEquals(List.of("start", "s1", "start", "s2"), LOG);

        GeneralError boom = new GeneralError("boom");
        // The first pass swallows the failure and keeps it for getException; the second pass
        // rethrows it. Both passes see the same object.
        for (boolean swallow : new boolean[] {true, false}) {
            LOG.clear();
            ConcurrentSteps steps = new ConcurrentSteps("failing", w);
            steps.addStepToRun(new Fn(w, "bad", () -> { throw boom; }));
            steps.addStepToRun(new Fn(w, "good", () -> Thread.sleep(50)));
            if (swallow) {
                steps.setSwallowException();
                steps.execute();
                assertSame(boom, steps.getException());
            } else
                assertSame(boom, assertThrows(GeneralError.class, steps::execute));
            // bad throws before it can log, and good still runs to the end.
            assertEquals(List.of("good"), LOG);
        }
    }

    /** One host command; a return code above 4 fails it. */
    static class HostCall extends MainframeCommunication {
        final String cmd;
        final MBSetup setup;
        /**
         * The output file's path goes to the superclass; the command text is kept for execute.
         */
        HostCall(AbstractProcess p, String cmd, MBSetup setup, File out) { super(out.getPath(), cmd, p); this.cmd = cmd; this.setup = setup; }
        /**
         * The command string serves as both arguments of createMainframeCall, and the call is run
         * at once.
         */
        public void execute() throws MBBuildException { createMainframeCall(cmd, cmd, setup); runMainframeCall(); }
    }

    @Test
    void aHaltedOrFailedRunDeletesRegisteredFilesAndFreesDriverLocks() throws Exception {
        File work = new File(dir, "work");
        new File(work, "sub").mkdirs();
        ListProcess halted = new ListProcess(2);
        // The directory has a subdirectory, so the cleanup must remove a non-empty tree.
        halted.getCleanableEntity().addLocalFileOrDirectory(work);
        // haltProcess stops the run after this step, so "never" does not run and externalRun
        // throws StopError.
        halted.steps.add(new Fn(halted, "halt", halted::haltProcess));
        halted.add("never");
        assertThrows(StopError.class, halted::externalRun);
        assertEquals(List.of("halt", "heard false"), LOG);
        assertFalse(work.exists());

        int port = ClientRun.freePort();
        HostServer host = new HostServer(new File(dir, "host"));
        // Daemon thread so the server cannot keep the JVM alive; errors from serve are ignored.
        Thread serving = new Thread(() -> { try { host.serve(port); } catch (Exception e) { } });
        serving.setDaemon(true);
        serving.start();
        // Tries to connect up to 100 times, 50 ms apart (about 5 seconds), stopping at the first
        // connection that succeeds.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("localhost", port)) { break; } catch (Exception e) { Thread.sleep(50); }
        }
        MBSetup setup = new MBSetup();
        setup.setValuesFromHash(new Hashtable<>(Map.of("HOSTNAME", "localhost", "PORT", "" + port, "UID", "builder",
            "ACCT", "acct1", "FAMILY", "fam1", "FAMADR", "localhost", "FAMPORT", "6700", "FAMUSER", "builder", "LIBRARYRMIPORT", "6701")));
        // The password is stored under the user and host in uppercase.
        MBClient.SetPW("BUILDER@LOCALHOST", "pw");
        String inUse = "DRVRCTL OP=INUSE, DRIVER=DRV1, CMVCREL='rel1', BUILDID=";
        // Creates release rel1 and driver DRV1, then marks DRV1 as in use by BUILD1.
        for (String cmd : new String[] {"CRTREL FAMILY='fam1', FAMADR='localhost', CMVCREL='rel1', MVSREL=MVS1, HLQ=B390",
                "CRTDRVR FAMILY='fam1', FAMADR='localhost', CMVCREL='rel1', DRIVER=DRV1", inUse + "BUILD1"}) {
            ProcessWrapperForSingleStep w = new ProcessWrapperForSingleStep(LEP, STATUS);
            w.setStep(new HostCall(w, cmd, setup, new File(dir, "call")));
            w.externalRun();
        }

        work.mkdirs();
        ListProcess failed = new ListProcess(1);
        DriverInformation driver = new DriverInformation("DRV1");
        driver.setReleaseInfomation(new ReleaseInformation("rel1", "MVS1", "B390"));
        failed.getCleanableEntity().setSetup(setup);
        // Registers BUILD1's lock on DRV1 for the cleanup of this process.
        failed.getCleanableEntity().addDriverLock("BUILD1", driver);
        failed.getCleanableEntity().addLocalFileOrDirectory(work);
        // While BUILD1 holds DRV1, an in-use request for BUILD2 fails with a HostError whose
        // output source is this step.
        HostCall second = new HostCall(failed, inUse + "BUILD2", setup, new File(dir, "second"));
        failed.steps.add(second);
        assertSame(second, assertThrows(HostError.class, failed::externalRun).getOutputSource());
        // The failed run also deleted the registered directory.
        assertFalse(work.exists());
        failed.externalRun(); // the driver was freed by the cleanup of the failed run
    }
}
