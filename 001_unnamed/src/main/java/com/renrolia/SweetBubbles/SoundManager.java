package com.renrolia.SweetBubbles;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import unnamed.Resources;

// sound manager
public final class SoundManager
{
    /**
     * Indexed by the track byte passed to play().
     */
    private static final String[] musicPaths = new String[]
    {
        "/mainmenu.mid",
        "/world.mid",
        "/ingame.mid",
        "/win.mid",
        "/lose.mid"
    };
    /**
     * Indexed by n in playSfx(). sfxPlayers is sized from this length at class load.
     */
    private static String[] sfxPaths =
    {
        "/fx_back.wav", // Back
        "/fx_select.wav", // Menu Select
        "/fx_menu_open.wav", // Menu Open
        "/fx_change_option.wav", // Change Selected
        "/fx_colision.wav", // Collision
        "/fx_shoot.wav", // Shoot
        "/fx_explosion.wav" // Explosion
    };

    static final int[] offsets = new int[] { 0, 90 };

    // if sound is enabled
    public static boolean enabled = false;

    // set while update() is running
    static boolean updating = false;

    private static boolean pendingPlay;
    private static boolean stopPending;
    private static int sfxCount = sfxPaths.length; // Total number of sound effect paths.
    /**
     * Long.MAX_VALUE means nothing is scheduled. It is never reset after firing, so later updates
     * keep passing the time check, which lets a looping track restart.
     */
    private static long scheduledTime = Long.MAX_VALUE; // Time at which to trigger sound play.
    private static Player currentPlayer; // Currently loaded music player.
    private static Player[] sfxPlayers = new Player[sfxCount]; // Sound effect players.
    static byte currentTrack = -1; // Index of currently selected music track.
    private static byte requestedTrack = -1; // Index of the track requested for playback.
    private static boolean looping; // If current music track should loop.
    private static boolean pendingLoop; // Loop flag for upcoming track playback.
    private static boolean resumePending; // Flag indicating a pause/resume handler is active.

    private static byte savedTrack; // Saved track index for pause/resume.
    private static boolean savedLoop; // Saved loop flag for pause/resume.

    private static boolean failed = false; // track failed flag
    private static boolean failedLoop = false; // loop flag for failed track
    private static byte failedTrack; // track index of failed track

    // called once after SYSDATA is loaded; releases the first sound effect player
    public static void init() {
        // Clears slot 0 so the next playSfx(0) creates its player again.
        sfxPlayers[0] = null;
    }

    // because of sound needs to be update each frame
    public static void update()
    {
        // While paused, nothing runs. A due start happens on the first unpaused update.
        if (GameCanvas.paused) {
            return;
        }
        updating = true;

        if (stopPending)
        {
            // Closes only players past REALIZED and not yet closed. A player that is only realized
            // stays and is reused.
            if ((currentPlayer != null) && (currentPlayer.getState() != Player.REALIZED) && (currentPlayer.getState() != Player.CLOSED))
            {
                try
                {
                    currentPlayer.close();
                }
                finally
                {
                    currentPlayer = null;
                }
            }
            stopPending = false;
        }

        if (System.currentTimeMillis() >= scheduledTime)
        {
            // start the requested or looping track
            if ((enabled) && ((pendingPlay) || ((looping) && ((currentTrack == -1) || (currentPlayer == null) || (currentPlayer.getState() != Player.STARTED)))))
            {
                if (pendingPlay)
                {
                    if ((currentTrack != -1) && (currentPlayer != null))
                    {
                        // free up the old player
                        try
                        {
                            currentPlayer.close();
                        }
                        catch (Exception e) {}

                        currentPlayer = null;

                    }

                    currentTrack = requestedTrack;
                    looping = pendingLoop;
                }

                if (currentPlayer == null)
                {
                    // load the track
                    try
                    {
                        // If loading fails, currentPlayer stays null and start() below throws.
                        // That return skips clearing pendingPlay, so the load is retried on the
                        // next update.
                        currentPlayer = Manager.createPlayer(Resources.open(musicPaths[currentTrack]), "audio/midi");
                    }
                    catch (Exception e) {}
                }

                if ((currentPlayer != null) && (currentPlayer.getState() != Player.REALIZED))
                {
                    try { currentPlayer.realize(); } catch (Exception e) { currentPlayer = null; }
                }

                try
                {
                    currentPlayer.start();
                    // we managed to start the player
                    failed = false;

                }
                catch (Exception e)
                {
                    // Only a realized player that would not start is recorded, for resumeMusic to
                    // retry.
                    if ((currentPlayer != null) && (currentPlayer.getState() == Player.REALIZED))
                    {
                        // failed to start the player
                        failed = true;
                        failedTrack = currentTrack;
                        failedLoop = looping;
                        stopMusic();
                    }
                    updating = false;
                    return;
                }
            }

            pendingPlay = false;
        }

        updating = false;
    }

    /**
     * Ignored while disabled. The delay is in ms. currentTrack is set at once, so stopMusic and
     * pauseMusic act on it before it has started.
     */
    public static void play(byte track, boolean loop, int delay)
    {
        if (enabled)
        {
            pendingLoop = loop;
            scheduledTime = System.currentTimeMillis() + delay;
            currentTrack = track;
            requestedTrack = track;
            pendingPlay = true;
            resumePending = false;
        }
    }

    // plays sound effect n (sfxPaths order); a missing or unplayable file stays silent
    public static void playSfx(int n)
    {
        // n must be in 0..6. Each player is created once and reused; a failed one is dropped and
        // rebuilt on the next call.
        if (!enabled)
        {
            return;
        }
        try
        {
            if (sfxPlayers[n] == null)
            {
                sfxPlayers[n] = Manager.createPlayer(Resources.open(sfxPaths[n]), "audio/x-wav");
                sfxPlayers[n].realize();
            }
            sfxPlayers[n].start();
        }
        catch (Exception e)
        {
            sfxPlayers[n] = null;
        }
    }

    public static void stopMusic()
    {
        // Does nothing if no track was ever chosen. Closing waits for the next update.
        if (currentTrack != -1)
        {
            stopPending = true;
            pendingPlay = false;
            pendingLoop = false;
            looping = false;
        }
    }

    public static void pauseMusic()
    {
        if (currentTrack != -1)
        {
            // save state for resuming
            if (!resumePending)
            {
                resumePending = true;
                savedTrack = currentTrack;
                savedLoop = looping;
            }
            // clear any pending play state
            pendingPlay = false;
            pendingLoop = false;
            // set loop false
            looping = false;
            if ((currentPlayer != null) && (currentPlayer.getState() != Player.REALIZED) && (currentPlayer.getState() != Player.CLOSED))
            {
                // player to stop/pause.
                try { currentPlayer.stop(); } catch (MediaException e) {}
            }
        }
    }

    public static void resumeMusic()
    {
        // if one track failed
        if ((enabled) && (failed))
        {
            play(failedTrack, failedLoop, 1000);
            failed = false;
        }
        // main resume logic
        if ((enabled) && (resumePending))
        {
            pendingLoop = savedLoop;
            scheduledTime = System.currentTimeMillis() + 100L;
            requestedTrack = savedTrack;
            pendingPlay = true;
            resumePending = false;
        }
    }

    public static void shutdown()
    {
        // disable sound
        enabled = false;
        if ((currentPlayer != null) && (currentPlayer.getState() != Player.REALIZED) && (currentPlayer.getState() != Player.CLOSED))
        {
            // Close the player
            try { currentPlayer.close(); } finally { currentPlayer = null; }
        }
    }
}
