package com.tordeno.dev.raz0r;

/**
 * The kind of the Facebook worker; an activity holds one at most.
 */
public interface Facebook_RazorNativeWorkerInterface extends RazorNativeWorkerInterface
{
}
