// Stand-in for CameraX's IncorrectJpegMetadataQuirk: only its type is used.
package androidx.camera.core.internal.compat.quirk

/** Marks a device whose JPEG metadata needs trimming. */
class IncorrectJpegMetadataQuirk
