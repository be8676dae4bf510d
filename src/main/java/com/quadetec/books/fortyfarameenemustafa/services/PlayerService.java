/*
 * Runs audio playback in a bound, sticky service around an ExoPlayer. A client binds, takes the
 * service from PlayerBinder.getService(), optionally sets listener, then calls play(). play()
 * creates the notification channel, reuses or builds a single PlayerNotificationManager, releases
 * any earlier player, and builds a new one for the entity's url; the event listener, the
 * notification and the client listener are then attached to it. The notification listener moves
 * the service into and out of the foreground. stopPlayback() is reached from the "stop" action,
 * from a cancelled notification and from onDestroy(), and it leaves the foreground, stops the
 * service and releases the player.
 */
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


import listeners.PlayerListener;

import app.data.entity.AudioEntity;

import playback.PlayerEventListener;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;


import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;


import java.util.Collections;
import java.util.List;

public final class PlayerService extends Service
{
    /**
     * channelId is used both when creating the channel and when building the notification manager,
     * so the notification is posted on this same channel.
     */
    public static final String
            channelId = "com.quadetec.books.fortyfarameenemustafa.channel." + "PlayerService",
            channelName = "CHANNEL_" + "PlayerService";
    /**
     * Becomes true only when an ongoing notification is posted. It is cleared in onCreate() and in
     * stopPlayback().
     */
    public boolean
            isForeground;
    public ExoPlayer
            player;
    /**
     * Holds the entity from the latest successful play(). The description adapter reads it each
     * time the notification is built, so the text follows the current item.
     */
    public AudioEntity
            audioModel;
    public PlayerNotificationManager
            notificationManager;
    public final IBinder
            binder = new PlayerBinder();
    /**
     * Set from outside by a client and may be null, which is why each use checks for null first.
     * It must be set before play() if the client is to receive the buffering state and the player.
     */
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
        // A sticky service can be restarted with a null intent, so the action is read in a
        // null-safe way. Any action other than "stop" does nothing here; playback starts only
        // through play().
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
        // Ends playback and the foreground notification before the service goes away, so no player
        // outlives it.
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
        // With a null entity the method shows a toast and returns before touching any state, so
        // whatever is already playing keeps playing.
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

        // Notification channels exist only from API 26. Creating a channel again with the same id
        // on each play() does not produce duplicate channels.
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

        new DefaultHttpDataSource.Factory();

        getApplicationContext();

        final PlayerNotificationManager.MediaDescriptionAdapter descriptionAdapter = new PlayerNotificationManager.MediaDescriptionAdapter()
        {
            @Override
            public CharSequence getCurrentContentTitle(Player player)
            {
                // A null language is shown as "---", giving "Language: ---".
                return "Language: "+((audioModel.language==null)? "---":audioModel.language);
            }

            @Override
            public PendingIntent createCurrentContentIntent(Player player)
            {
                final Intent intent = new Intent(PlayerService.this, PlayerActivity.class);

                // Uses request code 0 with FLAG_UPDATE_CURRENT, so each call yields the same
                // PendingIntent, and tapping the notification opens PlayerActivity.
                return PendingIntent.getActivity(PlayerService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            @Override
            public CharSequence getCurrentContentText(Player player)
            {
                return "Audio Book";
            }

            @Override
            public CharSequence getCurrentSubText(Player player)
            {
                return PlayerNotificationManager.MediaDescriptionAdapter.super.getCurrentSubText(player);
            }

            @Override
            public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback)
            {
                final Resources resources = getResources();

                // Decodes the bundled icon synchronously every time it is asked for and returns it
                // directly, never using the callback.
                return BitmapFactory.decodeResource(resources,
                        R.drawable.ic_audio_01);
            }
        };

        PlayerNotificationManager.NotificationListener notificationListener = new PlayerNotificationManager.NotificationListener()
        {
            @Override
            public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing)
            {
                // While the notification is ongoing the service runs in the foreground under the
                // manager's notification id. Otherwise it leaves the foreground but keeps the
                // notification on screen.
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
            public void onNotificationCancelled(int notificationId, boolean dismissedByUser)
            {
                // Cancelling the notification, whether by the user or by the manager, stops the
                // whole service rather than only hiding the notification.
                stopPlayback();
            }
        };

        // One manager serves every play(): setPlayer() below moves it to the new player, so none stays bound to an old one.
        notificationManager = notificationManager != null ? notificationManager : new PlayerNotificationManager
                (
                        this, channelId, 313, descriptionAdapter, notificationListener, null,
                        R.drawable.ic_baseline_audiotrack_24,
                        R.drawable.exo_notification_play,
                        R.drawable.exo_notification_pause,
                        R.drawable.exo_notification_stop,
                        R.drawable.exo_notification_rewind,
                        R.drawable.exo_notification_fastforward,
                        R.drawable.exo_notification_previous,
                        R.drawable.exo_notification_next,
                        null
                ) {};

        // Each setter writes its value, followed by invalidate(), only when the value changes.
        notificationManager.setColorized(true);

        // This colour applies to the notification because setColorized(true) was set just above.
        notificationManager.setColor(R.color.fab_material_orange_900);

        // An earlier player, playing or not, is released here; the manager keeps its notification for the new one.
        if(player != null)
        {
            // Released before the field is replaced; without this, each new play() would leave the
            // old player holding its resources.
            player.release();
        }

        final Uri uri = Uri.parse(audioModel.url);
        final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(uri);
        final MediaItem mediaItem = mediaItemBuilder.build();

        final ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
        // a builder may only be used once
        player = builder.build();
        // The media list is set and prepared before the event listener and the notification
        // are attached.
        player.setPlayWhenReady(true);

        final List<MediaItem> mediaList = Collections.singletonList(mediaItem);
        // resetPosition is false, but a freshly built player still starts this single item from
        // its default position.
        player.setMediaItems(mediaList, false);
        player.prepare();

        player.addListener(new PlayerEventListener(this));
        // The manager was assigned above, so this branch always runs. Next and previous are hidden
        // because the playlist holds only one item.
        if(notificationManager!=null)
        {
            notificationManager.setUseNextAction(false);

            notificationManager.setUsePreviousAction(false);

            notificationManager.setPlayer(player);

            if(listener != null)
            {
                // The client receives the new player only after the notification is bound to it.
                listener.setPlayer(player);
            }
        }
    }

    public final boolean isPlaying()
    {
        // Returns false when no player exists, as after releasePlayer().
        return player != null && player.isPlaying();
    }

    public final void stopPlayback()
    {
        // Leaves the foreground and asks the service to stop before releasing the player. A
        // stopped service that is still bound stays alive until its clients unbind.
        stopForeground(true);
        isForeground = false;
        stopSelf();

        releasePlayer();
    }

    public final void releasePlayer()
    {
        // Detaches the manager before release so that the notification no longer drives a released
        // player.
        if(notificationManager != null)
        {
            notificationManager.setPlayer(null);
        }

        if(player != null)
        {
            player.removeListener(new PlayerEventListener(this));

            player.release();

            // Clearing the field makes isPlaying() return false and lets the next play() skip the
            // release step.
            player = null;
        }

    }

    /**
     * Hands the service to binding clients through getService().
     */
    public final class PlayerBinder extends Binder
    {
        /**
         * Returns the running instance itself, so a bound client in the same process calls play()
         * and stopPlayback() on it directly.
         */
        public PlayerService getService() { return PlayerService.this; }
    }
}
