/*
 * Empty final class in the sticker package, declaring no members.
 */
package com.syviza.tools.funny.camera.Camera.sticker;

public final class StickerCameraController$$ExternalSyntheticBackport0 {}
