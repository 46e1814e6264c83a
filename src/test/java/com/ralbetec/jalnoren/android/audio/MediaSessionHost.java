package com.ralbetec.jalnoren.android.audio;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.support.v4.media.MediaBrowserServiceCompat;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the audio tests. Robolectric has no system media session service: a
 * controller's transport controls reach no session, and a session's metadata and queue reach no
 * controller. These shadows join them in the process as that service does. Binding to the music
 * service is the host's part too.
 */
public final class MediaSessionHost {
    static final List<MediaSession> SESSIONS = new ArrayList<>();
    static final List<MediaController> CONTROLLERS = new ArrayList<>();

    private MediaSessionHost() {
    }

    /** Lets the service's clients bind to it; the album's first two audio files can be played (3 s, 5 s). */
    static void bind(MediaBrowserServiceCompat service) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, service.getClass()), service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/tk1201.mp3"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/tk1202.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** Runs the main looper until the condition holds (answers come from the stub server's threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached in 5 s");
        }
    }

    private static MediaSession sessionOf(MediaController controller) {
        for (MediaSession session : SESSIONS) {
            if (session.getSessionToken().equals(controller.getSessionToken())) {
                return session;
            }
        }
        return null;
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setQueue(List<MediaSession.QueueItem> queue);
    }

    /** A session that hands its metadata and queue to its controllers. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession real;
        MediaMetadata metadata;
        List<MediaSession.QueueItem> queue;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            SESSIONS.add(real);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, real).setMetadata(metadata);
            this.metadata = metadata;
            callbacks().forEach(callback -> callback.onMetadataChanged(metadata));
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            reflector(SessionReflector.class, real).setQueue(queue);
            this.queue = queue;
            callbacks().forEach(callback -> callback.onQueueChanged(queue));
        }

        private List<MediaController.Callback> callbacks() {
            List<MediaController.Callback> callbacks = new ArrayList<>();
            for (MediaController controller : CONTROLLERS) {
                if (sessionOf(controller) == real) {
                    callbacks.addAll(((Controller) Shadow.extract(controller)).getCallbacks());
                }
            }
            return callbacks;
        }
    }

    /** A controller that reads its session's metadata and queue. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        MediaController real;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(real);
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            MediaSession session = sessionOf(real);
            return session == null ? null : ((Session) Shadow.extract(session)).metadata;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            MediaSession session = sessionOf(real);
            return session == null ? null : ((Session) Shadow.extract(session)).queue;
        }
    }

    /** Transport controls that reach the controller's session. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        MediaController.TransportControls real;

        private void dispatch(String method, Object... args) {
            MediaSession session = sessionOf((MediaController) ReflectionHelpers.getField(real, "this$0"));
            List<ReflectionHelpers.ClassParameter<?>> parameters = new ArrayList<>();
            parameters.add(ReflectionHelpers.ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                    new MediaSessionManager.RemoteUserInfo(RuntimeEnvironment.getApplication().getPackageName(), 0, 0)));
            if (args.length == 2) {
                parameters.add(ReflectionHelpers.ClassParameter.from(String.class, args[0]));
                parameters.add(ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, args[1]));
            }
            ReflectionHelpers.callInstanceMethod(session, method, parameters.toArray(new ReflectionHelpers.ClassParameter[0]));
        }

        @Implementation
        protected void play() {
            dispatch("dispatchPlay");
        }

        @Implementation
        protected void playFromMediaId(String mediaId, android.os.Bundle extras) {
            dispatch("dispatchPlayFromMediaId", mediaId, extras);
        }

        @Implementation
        protected void pause() {
            dispatch("dispatchPause");
        }

        @Implementation
        protected void stop() {
            dispatch("dispatchStop");
        }

        @Implementation
        protected void skipToNext() {
            dispatch("dispatchNext");
        }

        @Implementation
        protected void skipToPrevious() {
            dispatch("dispatchPrevious");
        }
    }
}
