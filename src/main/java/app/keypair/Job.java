/*
 * Abstract unit of work whose subclasses supply the run body.
 */
package app.keypair;

public abstract class Job
{

    public Job()
    {
    }

    public abstract void run();
}
