/*
 * Runs one of many small deferred actions chosen by an integer kind, so a single Runnable type can
 * be posted to executors, handlers or GL threads. Each branch casts task and data to the types it
 * expects and then does its work: attaching input and output surfaces to GL renderers, completing
 * results, routing media encoder callbacks, notifying state observers and forwarding save and
 * plugin events. Kind 16 builds a kind 17 instance and posts it to the encoder's listener
 * executor, so one callback changes threads through this same class. Any kind not listed falls to
 * a default that releases two objects.
 */
package unnamed;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;

import com.hiennv.flutter_callkit_incoming.FlutterCallkitIncomingPlugin;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import kotlin.Unit;

import org.webrtc.EglRenderer;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; task and data must have the types that branch casts to, or run
     * fails with a ClassCastException.
     */
    public final int kind;
    public final Object task;
    public final Object data;

    public TaskRunnable(int kind, Object task, Object data) {
        this.kind = kind;
        this.task = task;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> ((FrameProcessor) this.task).pendingCaptures.add(((PendingCapture) this.data));
            case 1 -> {
                FrameProcessor processor = (FrameProcessor) this.task;
                OutputSurface output = (OutputSurface) this.data;
                // The output surface is requested with the GL executor and an OutputSurfaceAction
                // of kind 1, then registered with the renderer and stored per output so it can be
                // looked up later.
                Surface surface = output.getSurface(processor.glExecutor, new OutputSurfaceAction(1, processor, output));
                processor.renderer.registerOutputSurface(surface);
                processor.outputSurfaces.put(output, surface);
            }
            case 2 -> {
                FrameProcessor processor = (FrameProcessor) this.task;
                InputSurfaceRequest request = (InputSurfaceRequest) this.data;
                processor.inputSurfaceCount++;
                GlRenderer renderer = processor.renderer;
                // The SurfaceTexture below attaches to the renderer's texture name, so the
                // renderer must be initialized and this must run on its GL thread first.
                GlChecks.checkInitialized(renderer.initialized, true);
                GlChecks.checkGlThread(renderer.glThread);
                SurfaceTexture surfaceTexture = new SurfaceTexture(renderer.textureName);
                Size size = request.resolution;
                // Sizes the producer's buffers to the requested resolution, for example 1920 by
                // 1080, so frames written to the surface match the request.
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(surfaceTexture);
                GlThreadExecutor executor = processor.glExecutor;
                request.setTransformListener(executor, new RequestAction(5, processor, request));
                // The releaser holds the processor, request, texture and surface, everything tied
                // to this input once the surface is given back.
                request.provideSurface(surface, executor, new InputSurfaceReleaser(processor, request, surfaceTexture, surface));
                // Frame-available callbacks go to the processor on the looper of
                // processor.glHandler.
                surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler);
            }
            case 3 -> {
                final ManagedSurface managedSurface = (ManagedSurface)this.task;
                final String stackTrace = (String)this.data;
                try {
                    // Blocks until termination finishes; a normal finish lowers the global surface
                    // count and logs the new totals.
                    managedSurface.terminationFuture.get();
                    managedSurface.logCounts(ManagedSurface.totalCount.decrementAndGet(), ManagedSurface.usedCount.get(), "Surface terminated");
                }
                catch (final Exception cause) {
                    LogUtil.logError("DeferrableSurface", "Unexpected surface termination for " + managedSurface + "\nStack Trace:\n" + stackTrace);
                    synchronized (managedSurface.lock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", managedSurface, managedSurface.closed, managedSurface.useCount), cause);
                    }
                }
            }
            case 4 -> {
                final Callable<Object> callable = (Callable<Object>)this.task;
                final SettableResult result = (CallableResult) ((ResultHolder) this.data).result;
                try {
                    // Any Exception from call() is stored with setException instead of escaping
                    // run, so the waiting side receives either a value or the failure.
                    result.set(callable.call());
                }
                catch (final Exception e) {
                    result.setException(e);
                }
            }
            case 5 -> {
                DualFrameProcessor processor = (DualFrameProcessor) this.task;
                InputSurfaceRequest request = (InputSurfaceRequest) this.data;
                processor.inputSurfaceCount++;
                DualGlRenderer renderer = processor.renderer;
                boolean primary = request.primary;
                Size size = request.resolution;
                GlChecks.checkInitialized(renderer.initialized, true);
                GlChecks.checkGlThread(renderer.glThread);
                // Chooses the texture name by the request's flag; for example a request with
                // primary false attaches to secondaryTextureName and is stored in
                // secondaryTexture.
                SurfaceTexture surfaceTexture = new SurfaceTexture(primary ? renderer.primaryTextureName : renderer.secondaryTextureName);
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(surfaceTexture);
                request.provideSurface(surface, processor.glExecutor, new DualInputSurfaceReleaser(processor, surfaceTexture, surface));
                // Only the secondary texture gets the processor as frame-available listener; the
                // primary texture is kept without one.
                if (primary) {
                    processor.primaryTexture = surfaceTexture;
                } else {
                    processor.secondaryTexture = surfaceTexture;
                    surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler);
                }
            }
            case 6 -> {
                DualFrameProcessor processor = (DualFrameProcessor) this.task;
                OutputSurface output = (OutputSurface) this.data;
                // Same steps as kind 1, for the dual processor, with the output action built as
                // kind 2.
                Surface surface = output.getSurface(processor.glExecutor, new OutputSurfaceAction(2, processor, output));
                processor.renderer.registerOutputSurface(surface);
                processor.outputSurfaces.put(output, surface);
            }
            // Kinds 7 and 8 pass task and data unchanged to these static methods.
            case 7 -> EglRenderer.a((EglRenderer) this.task, (Runnable) this.data);
            case 8 -> EglRenderer.d((EglRenderer) this.task, (CountDownLatch) this.data);
            case 9 -> {
                Executor executor = (Executor) this.task;
                EncoderCallback callback = (EncoderCallback) this.data;
                // Fails on a null callback before anything is posted to the executor.
                Objects.requireNonNull(callback);
                executor.execute(new EncoderCallbackAction(callback, 6));
            }
            case 10 -> {
                MediaEncoder encoder = (MediaEncoder) this.task;
                ResultCompleter completer = (ResultCompleter) this.data;
                encoder.pendingCompleters.remove(completer);
            }
            case 11 -> {
                MediaEncoder encoder = (MediaEncoder) this.task;
                EncodedOutput output = (EncodedOutput) this.data;
                encoder.activeOutputs.remove(output);
            }
            case 12 -> {
                // The task is a map entry whose key is the observer; the entry's value is not
                // used.
                Map.Entry entry = (Map.Entry) this.task;
                StateValue value = (StateValue) this.data;
                ((StateObserver) entry.getKey()).onStateChanged(value);
            }
            case 13 -> {
                ObserverRegistry registry = (ObserverRegistry) this.task;
                StateObserver observer = (StateObserver) this.data;
                registry.observers.remove(observer);
            }
            case 14 -> ((StateObserver) this.task).onStateChanged((StateValue) this.data);
            case 15 -> {
                EncoderCallback callback = (EncoderCallback) this.task;
                MediaCodec.CodecException ex = (MediaCodec.CodecException) this.data;
                MediaEncoder encoder = callback.encoder;
                // Errors are forwarded only in state ordinals 1 to 6; ordinals 0, 7 and 8 ignore
                // the exception and any other ordinal is reported as unknown. For example ordinal
                // 3 calls handleError(1, message, ex).
                switch (StateOrdinals.indexOf(encoder.state)) {
                    case 0: case 7: case 8: break;
                    case 1: case 2: case 3: case 4: case 5: case 6:
                        encoder.handleError(1, ex.getMessage(), ex);
                        break;
                    default:
                        StateErrors.report("Unknown state: " + StateNames.nameOf(encoder.state));
                }
            }
            case 16 -> {
                EncoderCallback callback = (EncoderCallback) this.task;
                MediaFormat mediaFormat = (MediaFormat) this.data;
                // After the codec has been reset, a format change is only logged and dropped.
                if (callback.codecReset) {
                    LogUtil.logWarning(callback.encoder.tag, "Receives onOutputFormatChanged after codec is reset.");
                } else {
                    switch (StateOrdinals.indexOf(callback.encoder.state)) {
                        case 0: case 7: case 8: break;
                        case 1: case 2: case 3: case 4: case 5: case 6:
                            MediaEncoder encoder = callback.encoder;
                            // A video encoder that needs the time-lapse fix gets the format marked
                            // as time lapse with the configured frame rate before it is passed on.
                            if (encoder.isVideoEncoder && encoder.needsTimeLapseFix()) {
                                mediaFormat.setInteger("time-lapse-enable", 1);
                                mediaFormat.setInteger("time-lapse-fps", ((VideoEncoderConfig) callback.encoder.config).frameRate);
                            }
                            EncoderListener listener;
                            Executor executor;
                            // Listener and executor are read together under the encoder lock so
                            // they form one consistent pair, then used outside it.
                            synchronized (encoder.lock) {
                                listener = encoder.listener;
                                executor = encoder.listenerExecutor;
                            }
                            try {
                                // Delivery hops to the listener executor as a kind 17 runnable; a
                                // rejected post is logged rather than thrown.
                                executor.execute(new TaskRunnable(17, listener, mediaFormat));
                            } catch (RejectedExecutionException e) {
                                LogUtil.logException(callback.encoder.tag, "Unable to post to the supplied executor.", e);
                            }
                            break;
                        default:
                            StateErrors.report("Unknown state: " + StateNames.nameOf(callback.encoder.state));
                    }
                }
            }
            case 17 -> {
                EncoderListener listener = (EncoderListener) this.task;
                MediaFormat mediaFormat = (MediaFormat) this.data;
                listener.onOutputConfigUpdate(new OutputConfigAction(mediaFormat, 13));
            }
            case 18 -> ((EncoderListener) this.task).onEncodedData((EncodedData) this.data);
            case 19 -> ((SurfaceReceiver) this.task).setSurface((Surface) this.data);
            case 20 -> ((IntentHandler) this.task).handle((Intent) this.data);
            case 21 -> {
                SaveCallback callback = (SaveCallback) this.task;
                Uri uri = (Uri) this.data;
                // The saved location is reported as the Uri's path component.
                callback.onSaved(uri.getPath());
            }
            case 22 -> {
                SaveCallback callback = (SaveCallback) this.task;
                IOException e = (IOException) this.data;
                callback.onError("Error while saving file", e.getMessage());
            }
            // Forwards task and data unchanged to that static helper.
            case 23 -> FlutterCallkitIncomingPlugin.EventCallbackHandler.a((FlutterCallkitIncomingPlugin.EventCallbackHandler) this.task, (Map) this.data);
            case 24 -> {
                String appName = (String) this.task;
                TaskResult result = (TaskResult) this.data;
                Unit unit = Unit.INSTANCE;
                try {
                    // Completes with Unit on success and also when an IllegalStateException is
                    // thrown; any other Exception fails the result.
                    AppRegistry.getApp(appName).delete();
                    result.complete(unit);
                } catch (IllegalStateException e) {
                    result.complete(unit);
                } catch (Exception e) {
                    result.fail(e);
                }
            }
            case 25 -> {
                Intent intent = (Intent) this.task;
                CountDownLatch countDownLatch = (CountDownLatch) this.data;
                // Passes the intent and latch unchanged to that static helper.
                FlutterFirebaseMessagingBackgroundService.B.a(intent, countDownLatch);
            }
            case 26 -> {
                ReplyHolder holder = (ReplyHolder) this.task;
                holder.result.success(this.data);
            }
            // The completer is completed with null before the future is cancelled, with
            // interruption allowed if it is running.
            case 27 -> { ResultCompleter completer = (ResultCompleter) this.task; CancellableFuture future = (CancellableFuture) this.data; completer.complete(null); future.cancel(true); }
            case 28 -> { ((SessionController) this.task).apply((SessionEvent) this.data); }
            default -> {
                // Any unlisted kind, including negative ones, releases the task first and then the
                // data, which may be null.
                Releasable first = (Releasable) this.task;
                Releasable second = (Releasable) this.data;
                first.release();
                if (second != null) second.release();
            }
        }
    }
}
