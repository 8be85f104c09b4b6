/*
 * Declares one callback, doWork, taking and returning nothing.
 */
package com.syviza.tools.funny.camera.Mirror;

public interface IHandler {
    void doWork();
}
