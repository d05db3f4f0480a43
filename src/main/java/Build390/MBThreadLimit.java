package Build390;

import Build390.LogProcess.LogEventProcessor;

/**
 * Limits how many threads use one resource (a library) at the same time: waitCounter blocks
 * while the limit is reached, notifyCounter frees a place.
 */
public class MBThreadLimit
{
    private int limit;
    private int inUse = 0;
    private LogEventProcessor lep;

    public MBThreadLimit(int tempLimit, LogEventProcessor tempLep)
    {
        limit = tempLimit;
        lep = tempLep;
    }

    public synchronized void waitCounter()
    {
        // A loop rather than an if, because notifyAll wakes every waiter and only as many as there
        // are free places may pass.
        while (inUse >= limit)
        {
            lep.LogSecondaryInfo("MBThreadLimit", "Waiting, " + inUse + " of " + limit + " in use");
            try
            {
                wait();
            }
            catch (InterruptedException ie)
            {
                // An interrupted wait restores the interrupt flag and still takes a place, so the
                // caller still owes one notifyCounter.
                Thread.currentThread().interrupt();
                break;
            }
        }
        inUse++;
    }

    public synchronized void notifyCounter()
    {
        // An extra notifyCounter cannot push the count below zero.
        if (inUse > 0)
        {
            inUse--;
        }
        notifyAll();
    }
}
