package com.tordeno.dev.raz0r;

/**
 * The kind of the in-app purchase worker; an activity holds one at most.
 */
public interface IAP_RazorNativeWorkerInterface extends RazorNativeWorkerInterface
{
}
