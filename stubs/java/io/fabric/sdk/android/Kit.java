/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android), the base of its SDK modules. Plain.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
