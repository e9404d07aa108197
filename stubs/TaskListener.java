/**
 * Stand-in for the ad loader's task callback (the ad service is not rebuilt): a loader task
 * reports its start, its completion or its failure through it.
 */
interface TaskListener
{
    void onStart();

    void onComplete();

    void onError(Exception e);
}
