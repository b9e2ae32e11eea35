package com.zennono.hula.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.State;
import androidx.work.WorkManager;
import androidx.work.WorkStatus;
import androidx.work.impl.WorkManagerInitializer;

import com.zennono.hula.worker.NotifyController30;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /** After the first-run picks, 30 days of three reminders wait as one unique chain. */
    @Test
    public void firstRunSchedulesNinetyRemindersAsWork777() throws Exception {
        // Android creates the manifest's WorkManager provider at process start; Robolectric does not
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        NotifyController30.notify30(Arrays.asList(11, 12), Arrays.asList(21));

        List<WorkStatus> chain = null;
        for (int i = 0; i < 100 && (chain == null || chain.size() < 90); i++) {
            Thread.sleep(50);
            // the synchronous queries may not run on the main thread
            chain = Executors.newSingleThreadExecutor().submit(() ->
                    WorkManager.getInstance().synchronous().getStatusesForUniqueWorkSync("777")).get();
        }
        assertEquals(90, chain.size());
        for (WorkStatus status : chain) {
            assertTrue(status.getTags().contains("hulaWorker"));
            assertTrue(status.getState() == State.ENQUEUED || status.getState() == State.BLOCKED);
        }
    }
}
