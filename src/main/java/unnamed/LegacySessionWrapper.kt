package unnamed

import android.hardware.camera2.CameraCaptureSession
import android.os.Handler

/** Wraps a capture session whose callbacks run on a handler. */
open class LegacySessionWrapper(
    @JvmField val session: CameraCaptureSession,
    @JvmField val handler: HandlerWrapper?
)

/** Wraps a capture session on API 28 and later. */
class ModernSessionWrapper(session: CameraCaptureSession, handler: HandlerWrapper?) :
    LegacySessionWrapper(session, handler)

/** Wraps the handler that session callbacks run on. */
class HandlerWrapper(@JvmField val handler: Handler)
