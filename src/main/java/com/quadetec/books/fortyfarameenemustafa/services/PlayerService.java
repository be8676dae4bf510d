package com.quadetec.books.fortyfarameenemustafa.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.quadetec.books.fortyfarameenemustafa.R;
import com.quadetec.books.fortyfarameenemustafa.activities.PlayerActivity;

import app.task.u_2;

import listeners.PlayerListener;

import models.AudioEntity;

import playback.PlayerEventListener;

import u4.d_2;
import u4.e_2;

import v4.a0_2;

import w4.c0_2;
import w4.k_2;
import w4.m_2;
import w4.n_2;

import x2.b0_2;
import x2.b_2;
import x2.e1_2;
import x2.f1_2;
import x2.g0_2;
import x2.h1_2;
import x2.i1_2;
import x2.r0_2;
import x2.t0_2;
import x2.y_2;

import y2.s_2;
import y2.t_2;

import java.util.Collections;
import java.util.List;

public final class PlayerService extends Service
{
    /**
     * Notification settings on Android O and later are kept per channel id. A new id creates a
     * fresh channel and leaves the old one's user settings behind.
     */
    public static final String
            channelId = "com.quadetec.books.fortyfarameenemustafa.channel." + "PlayerService",
            channelName = "CHANNEL_" + "PlayerService";
    public boolean
            isForeground;
    public e1_2
            player;
    public AudioEntity
            audioModel;
    public d_2
            notificationManager;
    public final IBinder
            binder = new PlayerBinder();
    public PlayerListener
            listener;

    @Override
    public void onCreate()
    {
        super.onCreate();
        isForeground = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A restart under START_STICKY can deliver a null intent, so the action is read only when
        // an intent is present.
        final String action = intent == null ? null : intent.getAction();
        if("stop".equals(action))
        {
            stopPlayback();
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy()
    {
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    public final void play(AudioEntity audioEntity)
    {
        // On null input only a toast is shown, and the current model and player stay as they are.
        if(audioEntity == null)
        {
            final String message = "Invalid audio!";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        audioModel = audioEntity;

        if(listener != null)
        {
            listener.setState("state_buffering");
        }

        // Channel APIs exist only from Android O. Repeating the call with the same id on each play
        // does not add a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

            channel.setShowBadge(false);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setDescription(getString(R.string.app_name));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            final NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // User agent text; built here but not passed on
        final String packageName = getPackageName();
        String versionName = "?";
        try
        {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // keeps "?" as the version
        }
        final String release = Build.VERSION.RELEASE;
        final String userAgent = packageName + "/" + versionName + " (Linux;Android " + release + ") " + "ExoPlayerLib/2.15.0";

        new a0_2();

        getApplicationContext();
        final String channelIde = PlayerService.channelId;

        final d_2.d_3 descriptionAdapter = new d_2.d_3()
        {
            @Override
            public CharSequence b(t0_2 player)
            {
                // This is read at call time, so it follows the model set by the latest play(). A
                // null language shows as "---".
                return "Language: "+((audioModel.language==null)? "---":audioModel.language);
            }

            @Override
            public PendingIntent d(t0_2 player)
            {
                final Intent intent = new Intent(PlayerService.this, PlayerActivity.class);

                return PendingIntent.getActivity(PlayerService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            @Override
            public CharSequence e(t0_2 player)
            {
                return "Audio Book";
            }

            @Override
            public CharSequence a(t0_2 player)
            {
                return e_2.a(this, player);
            }

            @Override
            public Bitmap c(t0_2 player, d_2.b_2 callback)
            {
                final Resources resources = getResources();

                return BitmapFactory.decodeResource(resources,
                        R.drawable.ic_audio_01);
            }
        };

        d_2.f_2 notificationListener = new d_2.f_2()
        {
            @Override
            public void b(int notificationId, Notification notification, boolean ongoing)
            {
                // isForeground is set only on the ongoing path and is not cleared on the else
                // path; only stopPlayback() resets it.
                if (ongoing)
                {
                    startForeground(notificationId, notification);
                    isForeground = true;
                }
                else
                {
                    stopForeground(false);
                }
            }

            @Override
            public void a(int notificationId, boolean dismissedByUser)
            {
                // Dismissing the notification stops playback and the service.
                stopPlayback();
            }
        };

        notificationManager = new d_2
                (
                        this, channelIde, 313, descriptionAdapter, notificationListener, null,
                        R.drawable.ic_baseline_audiotrack_24,
                        R.drawable.exo_notification_play,
                        R.drawable.exo_notification_pause,
                        R.drawable.exo_notification_stop,
                        R.drawable.exo_notification_rewind,
                        R.drawable.exo_notification_fastforward,
                        R.drawable.exo_notification_previous,
                        R.drawable.exo_notification_next,
                        null,
                        null
                );

        // Each setting is written, followed by b(), only when it differs from the wanted value.
        if(!notificationManager.B)
        {
            notificationManager.B = true;
            notificationManager.b();
        }

        if(notificationManager.C != R.color.fab_material_orange_900)
        {
            notificationManager.C = R.color.fab_material_orange_900;
            notificationManager.b();
        }

        // An earlier player is released here only when s() returns true.
        if(player != null && player.s())
        {
            releasePlayer();
        }

        final Uri uri = Uri.parse(audioModel.url);
        final g0_2.c_2 mediaItemBuilder = new g0_2.c_2();
        mediaItemBuilder.b = uri;
        final g0_2 mediaItem = mediaItemBuilder.a();

        final e1_2.b_2 builder = new e1_2.b_2(this);
        // a builder may only be used once
        w4.a_2.d(!builder.s);
        builder.s = true;
        player = new e1_2(builder);
        // The media list is set and d() is called before the event listener and the notification
        // are attached.
        player.e(true);

        final List<g0_2> mediaList = Collections.singletonList(mediaItem);
        player.m0(mediaList, false);
        player.d();

        player.p(new PlayerEventListener(this));
        if(notificationManager!=null)
        {
            if(notificationManager.w)
            {
                notificationManager.w = false;
                notificationManager.b();
            }

            if(notificationManager.v)
            {
                notificationManager.v = false;
                notificationManager.b();
            }

            notificationManager.d(player);

            // The listener receives the player only after the notification side has been bound to
            // it.
            if(listener != null)
            {
                listener.setPlayer(player);
            }
        }
    }

    public final boolean isPlaying()
    {
        return player != null && player.s();
    }

    public final void stopPlayback()
    {
        // stopSelf() leads to onDestroy(), which calls stopPlayback() again. The second
        // releasePlayer() then finds player null and skips the release block.
        stopForeground(true);
        isForeground = false;
        stopSelf();

        releasePlayer();
    }

    public final void releasePlayer()
    {
        if(notificationManager != null)
        {
            notificationManager.d(null);
        }

        if(player != null)
        {
            player.D(new PlayerEventListener(this));

            final e1_2 exoPlayer = player;
            exoPlayer.q0();
            if(c0_2.a < 21)
            {
                final AudioTrack audioTrack = exoPlayer.s;
                if(audioTrack != null)
                {
                    audioTrack.release();
                    exoPlayer.s = null;
                }
            }

            final b_2 noisyManager = exoPlayer.m;
            noisyManager.a(false);

            final f1_2 volumeManager = exoPlayer.o;
            final f1_2.c_2 volumeReceiver = volumeManager.e;
            if(volumeReceiver != null)
            {
                // Unregistering can throw when the receiver is no longer registered. The error is
                // logged, and the field is cleared either way, so no second attempt is made.
                try
                {
                    volumeManager.a.unregisterReceiver(volumeReceiver);
                }
                catch(RuntimeException e)
                {
                    n_2.c("StreamVolumeManager", "Error unregistering stream volume receiver", e);
                }
                volumeManager.e = null;
            }

            final h1_2 wakeLockManager = exoPlayer.p;
            wakeLockManager.d = false;
            wakeLockManager.a();

            final i1_2 wifiLockManager = exoPlayer.q;
            wifiLockManager.d = false;
            wifiLockManager.a();

            final x2.e_2 audioFocusManager = exoPlayer.n;
            audioFocusManager.c = null;
            audioFocusManager.a();

            final y_2 playerImpl = exoPlayer.d;
            final String hash = Integer.toHexString(System.identityHashCode(playerImpl));
            final String deviceInfo = c0_2.e;
            final String registeredModules;
            synchronized(b0_2.class)
            {
                registeredModules = b0_2.b;
            }
            Log.i("ExoPlayerImpl", "Release " + hash + " [" + "ExoPlayerLib/2.15.0" + "] [" + deviceInfo + "] [" + registeredModules + "]");

            final x2.a0_2 internalPlayer = playerImpl.h_3;
            boolean released;
            synchronized(internalPlayer)
            {
                // When D is already set or the thread is no longer alive, release counts as done
                // without sending anything or waiting.
                if(!internalPlayer.D && internalPlayer.m.isAlive())
                {
                    internalPlayer.l.c(7);
                    long remaining = internalPlayer.z;
                    boolean interrupted = false;
                    // waits until the playback thread reports release or the timeout runs out
                    synchronized(internalPlayer)
                    {
                        // The wait is bounded by an absolute deadline. For example, with z at 500
                        // ms and a wake-up after 200 ms, the next wait gets 300 ms instead of a
                        // fresh 500 ms.
                        final long deadline = internalPlayer.u.d() + remaining;
                        // The remaining > 0 test matters because wait(0) would block with no
                        // timeout.
                        while(!internalPlayer.D && remaining > 0L)
                        {
                            try
                            {
                                internalPlayer.u.c();
                                internalPlayer.wait(remaining);
                            }
                            catch(InterruptedException e)
                            {
                                // An interrupt does not end the wait early. The flag is restored
                                // once, after the loop.
                                interrupted = true;
                            }
                            remaining = deadline - internalPlayer.u.d();
                        }
                        if(interrupted)
                        {
                            Thread.currentThread().interrupt();
                        }
                    }
                    released = internalPlayer.D;
                }
                else
                {
                    released = true;
                }
            }

            // Listeners are told through event 11 only when the thread did not confirm release
            // before the deadline.
            if(!released)
            {
                final m_2 eventListeners = playerImpl.i;
                eventListeners.b(11, g1.e_2.d);
                eventListeners.a();
            }
            playerImpl.i.c();
            playerImpl.f.i(null);
            final s_2 analytics = playerImpl.o;
            if(analytics != null)
            {
                playerImpl.q.i(analytics);
            }
            final r0_2 idleInfo = playerImpl.D.g(1);
            playerImpl.D = idleInfo;
            final r0_2 resetInfo = idleInfo.a(idleInfo.b);
            playerImpl.D = resetInfo;
            resetInfo.q = resetInfo.s;
            playerImpl.D.r = 0L;

            final s_2 collector = exoPlayer.l;
            final t_2.a_2 eventTime = collector.l0();
            collector.j.put(1036, eventTime);
            final y2.m_2 releaseEvent = new y2.m_2(eventTime, 1);
            collector.j.put(1036, eventTime);
            final m_2 collectorListeners = collector.k;
            collectorListeners.b(1036, releaseEvent);
            collectorListeners.a();
            final k_2 handler = collector.m;
            w4.a_2.e(handler);
            handler.j(new u_2(collector));

            exoPlayer.k0();
            final Surface surface = exoPlayer.u;
            if(surface != null)
            {
                surface.release();
                exoPlayer.u = null;
            }
            if(exoPlayer.J)
            {
                throw new NullPointerException();
            }
            exoPlayer.G = Collections.emptyList();

            // Clearing the field makes isPlaying() false and turns later releasePlayer() calls
            // into no-ops for the player.
            player = null;
        }

    }

    /**
     * Has no members, so binding clients receive only this object and no reference to the service.
     */
    public final class PlayerBinder extends Binder
    {
    }
}
