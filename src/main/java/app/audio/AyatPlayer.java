package app.audio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import app.helper.AppConstants;
import app.helper.AppUtils;
import app.helper.PreferenceStore;
import app.helper.StoragePathHelper;
import com.zenlator.libquran.Cache1;
import com.zenlator.qurantv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passes itself as the host of the FileDownloader it creates in prepareAudio.
 */
public class AyatPlayer implements MediaPlayerHost {
    /**
     * Replaced on each playCurrent run: first with the primary markers, then, when a secondary
     * track exists, with the secondary ones, so once playback starts it holds the secondary list.
     */
    ArrayList<Integer> timeMarkers = new ArrayList<>();
    private boolean repeatEnabled = false;
    private boolean autoNext = true;
    /**
     * Prefix of the content URIs PrepareTask opens for the primary source; setAyatPaths and
     * resolveServerUrls switch it to translationContentPrefix in translation-only mode, and
     * nothing in this class switches it back.
     */
    private String contentUriPrefix = "content://Script.com.zenlator.QuranAudio.";
    private String translationContentPrefix = "content://Translation.com.zenlator.QuranAudio.";
    /**
     * Padded sura ids checked in trimMarkers, where a single extra marker is always dropped for
     * these two suras.
     */
    String firstSuraId = "001";
    String ninthSuraId = "009";
    private String lastPlayedAudioPath;
    private String ayatXmlFileName;
    private String audioFileName;
    private Context context;
    private PlaybackView controller;
    private AudioStateListener notifier;
    private String primaryFolder;
    FileDownloader downloader;
    /**
     * Static, so it is built once per process in prepareAudio and sent with every download, as
     * "_android_" plus the package name, "_v", versionName, "_" and versionCode.
     */
    private static String clientTag = "";
    /**
     * Written by countRukuAyat and read right after it in trimMarkers.
     */
    private boolean firstRukuOfSura;
    private String secondaryFolder;
    /**
     * Two-digit number of the file being played, recorded by setAyatPaths only while hasStarted is
     * false; onStatusChanged adds one to it to name the next file, and hasMoreVerses compares it
     * with the sura's count.
     */
    private String verseNumber;
    private String nextVerseNumber;
    private String paddedSuraId = "";
    private String audioFullPath;
    private String xmlFullPath;
    private String secondaryAudioFullPath;
    private String secondaryXmlFullPath;
    private String remoteAudioUrl;
    private String remoteXmlUrl;
    private String audioRelativePath;
    private String xmlFileName;
    private String xmlRelativePath;
    /**
     * Base directory for every full path; ensureStorageDir may replace it with an external storage
     * root.
     */
    private String storageDir;
    private String primaryServerUrl;
    private String secondaryServerUrl;
    int ayatId;
    int rukuNumber;
    /**
     * Set from the last unscaled time marker by parseTimeMarkers, or from the last kept,
     * speed-scaled marker by trimMarkers; validateAudioFile compares the real audio length against
     * it.
     */
    private int durationMs = 0;
    /**
     * 0 until onStatusChanged first runs, then 1; only while it is 0 does a started download
     * record ayatId as PlayerState.currentAyatIndex.
     */
    int statusCode = 0;
    /**
     * 0 for the primary folder, 1 for the secondary; it decides which folder, paths and URLs
     * setAyatPaths, prepareAudio and resolveServerUrls use, so callers set it right before each
     * setAyatPaths call.
     */
    int playSource = 0;
    int playbackMode = 0;
    /**
     * Copied from paddedSuraId on "PLAYING"; playNextAyat steps to the following sura only while
     * the two still match.
     */
    private String playingSuraId = "";
    /**
     * True after a "DOWNLOADING" or "PLAYING" status and false after "COMPLETED" or a new
     * playAyat; while false, setAyatPaths records verseNumber and the prepare steps may start
     * playback even if the service is playing.
     */
    private boolean hasStarted = false;
    private boolean hasSecondaryAudio = false;
    /**
     * Set once the secondary source is ready, either from a provider result or an existing file,
     * and cleared when playCurrent starts playback; whenever a secondary track exists, the primary
     * waits on it.
     */
    private boolean secondaryDone = false;
    /**
     * secondaryReady and primaryReady are set when PrepareTask delivers a secondary result or an
     * idle-player primary result, and are never cleared here; recreate and onPostExecute read
     * them.
     */
    private boolean secondaryReady = false;
    private boolean primaryReady = false;
    /**
     * Reciter names that isReciterAvailable found installed; only names that were found get added.
     */
    private ArrayList<String> checkedReciters = new ArrayList<>();
    private boolean pendingFlag = false;
    /**
     * Set by prepareAudio when a secondary file is on disk while the player is busy; playNextAyat
     * reads it to force the primary source.
     */
    private boolean pendingRestart = false;

    public AyatPlayer(Context context, PlaybackView controller, AudioStateListener notifier) {
        this.context = context;
        this.controller = controller;
        this.notifier = notifier;

        // The controller decides at construction whether a secondary track plays; recreate builds
        // a new instance, so a change takes effect there.
        hasSecondaryAudio = controller.hasSecondaryAudio();
        if (hasSecondaryAudio) {
            PlaybackService.getInstance().setSecondaryMode(true);
            secondaryFolder = controller.getSecondaryFolder();
            playbackMode = 1;
        }
    }

    /**
     * Returns the gap between the ArrRoukh entries at rukuEnd and rukuEnd + 1. Both branches
     * compute the same start index, so only firstRukuOfSura differs. firstRukuOfSura is true exactly
     * when ArrQuran(ayatId, 2) is 1. suraId "001" parses to 1 and reads index 0.
     */
    private int countRukuAyat(String suraId) {
        // Reads the ayatId field, so playAyat must have set it; only the sura comes from the
        // argument.
        int rukuStart = Cache1.ArrSuraRoukh(Integer.parseInt(suraId) - 1) - 1;
        int rukuEnd = (rukuStart + Cache1.ArrQuran(ayatId, Cache1.enum_roukh_no) - 1);
        int startIndex;
        if (rukuStart == rukuEnd) {
            firstRukuOfSura = true;
            startIndex = Cache1.ArrRoukh(rukuEnd) - 1;
        } else {
            firstRukuOfSura = false;
            startIndex = Cache1.ArrRoukh(rukuEnd) - 1;
        }
        return Cache1.ArrRoukh(rukuEnd + 1) - 1 - startIndex;
    }

    /**
     * Looks up an installed package whose name is a fixed prefix plus the reciter name; a reciter
     * found installed is added to checkedReciters, and one not found is looked up again on every
     * call.
     */
    private boolean isReciterAvailable(String reciter) {
        boolean isAvailable = false;
        for (int i = 0; i < checkedReciters.size(); i++) {
            String checked = checkedReciters.get(i);
            isAvailable = checked == reciter;
        }
        if (isAvailable)
            return true;

        isAvailable = AppUtils.isPackageInstalled("com.zenlator.QuranAudio." + reciter, context);
        if (isAvailable) {
            checkedReciters.add(reciter);
        }
        return isAvailable;
    }

    /**
     * Returns true when the file must not be played. A null or "None" folder counts as invalid,
     * and a folder whose reciter package is installed counts as valid without reading the file.
     * Otherwise the length is read with a MediaPlayer: an expected 90500 ms against a 60000 ms
     * file deletes it, reports no_file_message and returns true, while a missing file returns true
     * with no message.
     */
    private boolean validateAudioFile(String path, int expectedDuration, String folder) {
        int actualDuration = 0;
        if (folder == null) return true;
        if (folder.equals("None")) return true;
        if (isReciterAvailable(folder.replace("-", "_")))
            return false;

        // Prepared synchronously on the caller's thread; any failure is swallowed and leaves
        // actualDuration at 0, which counts as too short whenever expectedDuration is above 0.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            actualDuration = mp.getDuration();
        } catch (Exception ignored) {
        }
        // Runs on every path, because the catch above swallows all exceptions.
        mp.release();

        if (actualDuration < expectedDuration) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                notifier.onDownloadFailed(context.getResources().getString(R.string.no_file_message));
            }
            return true;
        }
        return false;
    }

    private void trimMarkers(String suraId, ArrayList<Integer> markers) {
        // Example: a ruku of 7 verses with 8 markers, in sura 001 or 009 or when firstRukuOfSura is
        // false, drops the eighth marker, and durationMs becomes the seventh. Two or more extra
        // markers still drop only one.
        int rukuDiff = markers.size() - countRukuAyat(suraId);
        // firstRukuOfSura is the value countRukuAyat set on the line above, so that call has to
        // stay first.
        if (rukuDiff > 1 || (rukuDiff == 1 && (suraId.equals(firstSuraId) || suraId.equals(ninthSuraId) || !firstRukuOfSura))) {
            markers.remove(markers.size() - 1);
            // durationMs now takes a marker that is already divided by speed, unlike the unscaled
            // value parseTimeMarkers set.
            durationMs = markers.get(markers.size() - 1);
        }
    }

    /**
     * Asks the service to reapply speed only when the stored "SPEED" preference, which defaults to
     * 1.0, differs from the service's speed; playCurrent calls this before loading markers, which
     * parseTimeMarkers divides by that speed.
     */
    private void syncSpeed() {
        float savedSpeed = PreferenceStore.getFloat("SPEED", 1.0f);
        if (savedSpeed != PlaybackService.getInstance().speed) {
            PlaybackService.getInstance().applySpeed();
        }
    }

    /**
     * Switches storageDir to external storage only when the "storage_sd_card" preference is on and
     * the file is not already in the internal files directory. The external root is looked up once
     * and cached in AppUtils.sharedText. If external storage is not usable, the preference is
     * turned off and storageDir is left unchanged; otherwise the folder is created under the
     * chosen root.
     */
    private void ensureStorageDir(String relativePath, String folder) {
        if (!PreferenceStore.getBoolean("storage_sd_card", false)) return;
        String internalPath = context.getFilesDir().toString();
        if (new File(internalPath + "/" + relativePath).exists()) return;

        if (AppUtils.sharedText.equals("")) {
            if (!AppUtils.isExternalStorageUsable()) {
                PreferenceStore.putBoolean("storage_sd_card", false);
                return;
            }
            // Casts controller to Activity, so this branch needs the controller to be one, or a
            // ClassCastException is thrown.
            AppUtils.sharedText = StoragePathHelper.getStoragePath((Activity) controller);
        }
        storageDir = AppUtils.sharedText;
        File dir = new File(storageDir + "/" + folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Turns "H:M:S" strings into millisecond markers divided by the service's current speed; a
     * null or empty list gives a single marker of 10000000 and the same durationMs.
     */
    public ArrayList<Integer> parseTimeMarkers(ArrayList<String> times) {
        ArrayList<Integer> markers = new ArrayList<Integer>();
        float speed = PlaybackService.getInstance().speed;
        if (times == null || times.size() == 0) {
            markers.add(10000000);
            durationMs = 10000000;
        } else {
            for (int i = 0; i < times.size(); i++) {
                String[] timeParts = times.get(i).split(":");
                // Each entry needs three colon-separated numbers, or split and parseFloat throw;
                // for example "00:01:30.5" gives 0 + 60000 + 30500 = 90500 ms.
                float hours = Float.parseFloat(timeParts[0]) * 60.0f * 60.0f * 1000.0f;
                float minutes = Float.parseFloat(timeParts[1]) * 60.0f * 1000.0f;
                float seconds = Float.parseFloat(timeParts[2]) * 1000.0f;
                float totalMs = hours + minutes + seconds;
                if (i == times.size() - 1) {
                    // durationMs keeps the last entry unscaled while its marker below is divided
                    // by speed: at speed 2.0 the example becomes a marker of 45250, and durationMs
                    // stays 90500.
                    durationMs = (int) totalMs;
                }
                markers.add((int) (totalMs / speed));
            }
        }
        return markers;
    }

    // Compares the number of markers with the verse count of the current ruku
    public boolean checkRukuBoundary(String folder, String xmlName, int markerCount, boolean ready) {
        // Reads the verse from the "temp_ayat_id" preference that playAyat and playNextAyat write,
        // not from the ayatId field.
        int currentId = PreferenceStore.getInt("temp_ayat_id", 0);
        int suraId = Cache1.ArrQuran(currentId, Cache1.enum_sura_no);
        // Same index math as countRukuAyat: rukuStart is the sura's first ArrRoukh index and
        // rukuEnd the current ruku's, so rukuLength equals that method's result.
        int rukuStart = Cache1.ArrSuraRoukh(suraId - 1) - 1;
        int rukuEnd = Cache1.ArrQuran(currentId, Cache1.enum_roukh_no) + rukuStart - 1;
        int startIndex = Cache1.ArrRoukh(rukuEnd) - 1;
        int rukuLength = Cache1.ArrRoukh(rukuEnd + 1) - 1 - startIndex;
        // In the first ruku of any sura other than 1 and 9, one marker is discounted, so 8 markers
        // there are compared as 7.
        int expected = suraId != 1 && suraId != 9 && rukuEnd == rukuStart ? markerCount - 1 : markerCount;
        // True means a mismatch, which playCurrent turns into player.rukuEnd; sura 114 is compared
        // against a fixed 6 instead of its ruku length.
        return (suraId == 114 ? 6 : rukuLength) != expected;
    }

    /**
     * Gets the file named by the current paths from one of three sources and calls playCurrent
     * once the needed tracks are ready. While a download for audioFullPath is registered, it only
     * records audioFileName in PlayerState.currentPath.
     */
    public void prepareAudio() {
        if (!PlayerState.isDownloading(audioFullPath)) {
            // Tells the service when the same file as the last one played is requested again.
            if (audioFullPath.equals(lastPlayedAudioPath)) PlaybackService.getInstance().setSameAudio(true);
            // The folder name with '-' turned into '_' is the form that package lookups and
            // content URIs use.
            String selectedFolder = (playSource == 0 ? primaryFolder : secondaryFolder).replace("-", "_");
            if (isReciterAvailable(selectedFolder)) {
                // A provider read starts only when the service is idle or completed or nothing has
                // started yet, so a file already playing is not interrupted.
                if (PlaybackService.getInstance().isNotPlaying() || !hasStarted || PlaybackService.getInstance().isCompleted()) {
                    new PrepareTask(audioFileName, selectedFolder, playSource).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // After a secondary read, playSource returns to 0 for the primary call that
                    // follows.
                    if (playSource == 1) playSource = 0;
                }
            } else {
                if (!new File(audioFullPath).exists()) {
                    if (AppUtils.isNetworkConnected()) {
                        // resolveServerUrls picks URLs by the current playSource, so it runs
                        // before playSource is reset to 0.
                        resolveServerUrls();
                        playSource = 0;
                        if (downloader == null) {
                            // One downloader per instance, also published as
                            // PlayerState.activeDownloader.
                            PlayerState.activeDownloader = downloader = new FileDownloader(this, notifier);
                        }
                        if (clientTag.equals("")) {
                            String packageName = context.getPackageName();
                            clientTag = "_android_" + packageName;
                            try {
                                PackageInfo version = context.getPackageManager().getPackageInfo(packageName, 0);
                                clientTag = clientTag + "_v" + version.versionName + "_" + version.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // The xml is requested before the audio. Only the audio path is
                        // registered, and that is what isDownloading checks on the next call.
                        downloader.startDownload(remoteXmlUrl, xmlFullPath, xmlRelativePath, ayatXmlFileName, clientTag);
                        downloader.startDownload(remoteAudioUrl, audioFullPath, audioRelativePath, audioFileName, clientTag);
                        downloader.setServerKey(PlayerState.activeServerKey);
                        PlayerState.registerDownload(downloader, audioFullPath);
                        // Only a download started before any status change records the requested
                        // ayat, so downloads queued for later files do not overwrite it; playAyat
                        // compares against this value.
                        if (statusCode == 0)
                            PlayerState.currentAyatIndex = ayatId;
                        return;
                    } else {
                        notifier.onDownloadFailed("No Internet Connection");
                        // -1 lets a later playAyat for the same ayat go ahead.
                        PlayerState.currentAyatIndex = -1;
                    }
                } else {
                    // The file is on disk. With an idle player, the primary plays as soon as the
                    // secondary is done; otherwise clearPendingPath marks it as waiting.
                    if (PlaybackService.getInstance().isNotPlaying() || !hasStarted || PlaybackService.getInstance().isCompleted()) {
                        if (playSource == 0) {
                            PlaybackService.getInstance().primaryPrepared = true;
                            if (!PlaybackService.getInstance().hasSecondaryAudio() || secondaryDone) {
                                playCurrent();
                            } else {
                                clearPendingPath();
                            }
                        } else {
                            // A ready secondary file sets secondaryDone, which lets the later
                            // primary call play at once instead of waiting.
                            playSource = 0;
                            secondaryDone = true;
                        }
                    } else if (playSource == 0) {
                        // With the player busy, a primary only marks itself prepared and, if a
                        // secondary track is still outstanding, is marked pending.
                        PlaybackService.getInstance().primaryPrepared = true;
                        if (!secondaryDone && PlaybackService.getInstance().hasSecondaryAudio()) {
                            clearPendingPath();
                        }
                    } else {
                        // With the player busy, a secondary sets the flag that playNextAyat uses
                        // to fall back to the primary source.
                        pendingRestart = true;
                    }
                    // currentPath is cleared only when the primary is prepared and secondaryDone
                    // is set.
                    if (!PlaybackService.getInstance().primaryPrepared || !secondaryDone) return;
                }

                // Reached after a provider read is started, after a failed network check, and once
                // both tracks are ready.
                PlayerState.currentPath = "";
            }
        } else {
            // Records the file name so setAyatPaths sees this file as pending.
            PlayerState.currentPath = audioFileName;
        }
    }

    public void playNextAyat() {
        // "temp_ayat_id" advances by one. The next sura is paddedSuraId + 1 when the verse just
        // played belongs to it, and it always starts at verse "1".
        PlaybackService.getInstance().setRukuPosition(0);
        // Cleared first, so the check below only sees a value set by the secondary setAyatPaths
        // call in between.
        pendingRestart = false;
        int currentId = PreferenceStore.getInt("temp_ayat_id", 0);
        PreferenceStore.putInt("temp_ayat_id", currentId + 1);
        // currentId now holds a sura number, not an ayat id: with paddedSuraId "002" it becomes 3
        // if playingSuraId is also "002", and 2 otherwise.
        currentId = playingSuraId.equals(paddedSuraId) ? 1 + Integer.parseInt(paddedSuraId)
                : Integer.parseInt(paddedSuraId);

        if (PlaybackService.getInstance().hasSecondaryAudio()) {
            playSource = 1;
            setAyatPaths(storageDir, secondaryServerUrl, secondaryFolder, String.valueOf(currentId),
                    "1", rukuNumber);
        } else {
            playSource = 0;
        }
        // Marks the next file as queued, which clearPendingPath reads before it clears
        // waitingForNext.
        PlaybackService.getInstance().nextQueued = true;
        if (pendingRestart) {
            pendingRestart = false;
            playSource = 0;
        }
        setAyatPaths(storageDir, primaryServerUrl, primaryFolder, String.valueOf(currentId),
                "1", rukuNumber);
    }

    public boolean hasMoreVerses() {
        // Precondition: playingSuraId is set by a "PLAYING" status before this runs; an empty
        // string fails to parse.
        int rukuStart = Cache1.ArrSuraRoukh(Integer.parseInt(playingSuraId) - 1);
        int nextSuraRukuStart = Cache1.ArrSuraRoukh(Integer.parseInt(playingSuraId));
        // The count is the difference of consecutive ArrSuraRoukh entries: if they are 8 and 12,
        // verseNumber "03" gives true and "04" gives false.
        return Integer.parseInt(verseNumber) < nextSuraRukuStart - rukuStart;
    }

    /**
     * Starts playback of the current file unless a download for it is registered, the same file is
     * already playing, or PlayerState.currentPath holds its full path.
     */
    public void playCurrent() {
        if (!PlayerState.isDownloading(audioFullPath)) {
            if ((PlaybackService.getInstance().isNotPlaying() || !audioFullPath.equals(lastPlayedAudioPath))
                    && !PlayerState.currentPath.equals(audioFullPath)) {
                syncSpeed();
                // Pauses whatever is playing before a new AudioPlayer is built for this file.
                PlaybackService.getInstance().pausePlayback();
                AudioPlayer player = new AudioPlayer();
                player.setView(controller);

                MarkerLoader loader = new MarkerLoader(context);
                HashMap<String, ArrayList<String>> data = loader.load(xmlFullPath,
                        primaryFolder, xmlFileName, paddedSuraId);
                // Empty marker data skips everything and stops the service below.
                if (data.size() != 0) {

                    timeMarkers = parseTimeMarkers(data.get("time"));
                    player.setMarkers(timeMarkers);
                    // Markers are trimmed after setMarkers, and checkRukuBoundary sees the trimmed
                    // count.
                    trimMarkers(paddedSuraId, timeMarkers);
                    if (checkRukuBoundary(primaryFolder, xmlFileName, timeMarkers.size(), primaryReady)) {
                        player.rukuEnd = true;
                    }

                    player.setAutoNext(autoNext);
                    player.setRepeat(repeatEnabled);
                    player.reset();
                    player.setSuraId(paddedSuraId);
                    player.setCurrentSura(paddedSuraId);
                    player.setSpeed(PlaybackService.getInstance().speed);

                    // durationMs is the value trimMarkers or parseTimeMarkers left; true means the
                    // file is not played and the service is stopped below.
                    boolean fileInvalid = validateAudioFile(audioFullPath, durationMs, primaryFolder);
                    if (!fileInvalid) {
                        boolean secondaryFileInvalid = false;
                        if (PlaybackService.getInstance().hasSecondaryAudio()) {
                            loader.setSecondary(true);
                            // Reparsing overwrites timeMarkers and durationMs with the secondary's
                            // values before the secondary file is validated.
                            data = loader.load(secondaryXmlFullPath,
                                    secondaryFolder, xmlFileName, paddedSuraId);

                            timeMarkers = parseTimeMarkers(data.get("time"));
                            player.setSecondaryMarkers(timeMarkers);
                            player.setSecondaryPath(secondaryAudioFullPath);
                            if (checkRukuBoundary(secondaryFolder, xmlFileName, timeMarkers.size(), secondaryReady)) {
                                player.rukuEnd = true;
                            }

                            secondaryFileInvalid = validateAudioFile(secondaryAudioFullPath, durationMs, secondaryFolder);
                            // An invalid secondary stops the service and skips the primary as
                            // well.
                            if (secondaryFileInvalid) {
                                PlaybackService.getInstance().stopPlayer();
                                return;
                            }
                        }
                        player.play(audioFullPath, primaryFolder, audioRelativePath, audioFileName);

                        PlayerState.lastPlayedPath = lastPlayedAudioPath = audioFullPath;
                        // Clearing both flags makes the next file wait for fresh readiness from
                        // prepareAudio or PrepareTask before playCurrent runs again.
                        PlaybackService.getInstance().primaryPrepared = false;
                        secondaryDone = false;
                        // Queues the next file while this one plays.
                        onStatusChanged("PLAYING");
                        return;
                    }
                }

                PlaybackService.getInstance().stopPlayer();
            }
        } else {
            PlayerState.currentPath = audioFileName;
        }
    }

    /**
     * Builds every path for sura surahId and number rukuInSura under storageDir/folder, then
     * prepares the file unless it is already pending. Exceptions inside the try are swallowed, so
     * a failure stops partway with only the fields set so far.
     */
    public void setAyatPaths(String storageDir, String serverUrl, String folder, String surahId, String rukuInSura, int rukuNumber) {
        if (AppUtils.isTranslationOnlyMode()) {
            // Translation-only mode forces the primary source and the translation URI prefix.
            playSource = 0;
            contentUriPrefix = translationContentPrefix;
        }
        // Each call registers this instance with the service and clears its stopping flag.
        PlaybackService.getInstance().setAyatPlayer(this);
        PlaybackService.getInstance().setStopping(false);

        // A null or "None" folder ends playback before any path changes.
        if (folder == null || folder.equals("None")) {
            controller.onPlaybackStopped();
            return;
        }

        // Compares the raw argument with the padded id stored by the previous call, before that id
        // is updated below.
        if (!paddedSuraId.equals(surahId)) {
            PlaybackService.getInstance().setRukuNumber(rukuNumber);
        }

        try {
            File dir = new File(storageDir + "/" + folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String paddedRuku;
            // The sura is padded to three digits and the number to two: "2" and "5" give 002 and
            // 05, so the files are 002-05.mp3 and 002-05.xml.
            if (surahId.length() == 2) {
                paddedSuraId = "0" + surahId;
            } else if (surahId.length() == 1) {
                paddedSuraId = "00" + surahId;
            } else {
                paddedSuraId = surahId;
            }

            if (rukuInSura.length() == 1) {
                paddedRuku = "0" + rukuInSura;
            } else {
                paddedRuku = rukuInSura;
            }

            if (!hasStarted) {
                this.verseNumber = paddedRuku;
            }
            if (playSource == 0) {
                this.primaryFolder = folder;
            }

            this.rukuNumber = rukuNumber;
            this.storageDir = storageDir;

            audioFileName = paddedSuraId + "-" + paddedRuku + ".mp3";
            ayatXmlFileName = paddedSuraId + "-" + paddedRuku + ".xml";
            String mp3RelPath = folder + "/" + paddedSuraId + "-" + paddedRuku + ".mp3";
            String xmlRelPath = folder + "/" + paddedSuraId + "-" + paddedRuku + ".xml";
            xmlFileName = paddedSuraId + "-" + paddedRuku + ".xml";
            // Must run before the full paths are built, because it may switch this.storageDir to
            // external storage.
            ensureStorageDir(mp3RelPath, folder);
            audioRelativePath = mp3RelPath;
            audioFullPath = this.storageDir + "/" + mp3RelPath;
            xmlRelativePath = xmlRelPath;
            xmlFullPath = this.storageDir + "/" + xmlRelPath;

            // Only a secondary call fills these, so they survive the primary call that follows and
            // overwrites audioFullPath.
            if (playSource == 1) {
                secondaryAudioFullPath = this.storageDir + "/" + mp3RelPath;
                secondaryXmlFullPath = this.storageDir + "/" + xmlRelPath;
            }
            // A file that is already pending puts the service into the preparing state.
            if (PlayerState.currentPath.equals(audioFileName)) {
                PlaybackService.getInstance().setPlayerState(AppConstants.preparingState);
            }

            // Prepares unless currentPath matches the file name and previousPath matches the
            // relative path, or unless surahId is "115".
            if ((!PlayerState.currentPath.equals(audioFileName) || !PlayerState.previousPath.equals(mp3RelPath)) && !surahId.equals("115")) {
                // Every branch prepares the audio; they differ only in the dialog shown afterward,
                // and none is shown when "is_full" is set.
                int ayatLimit = PreferenceStore.getInt("SELECTEDAYATID", 0);
                if (PreferenceStore.getBoolean("is_full", false)) {
                    prepareAudio();
                } else if (ayatLimit >= 149 && (!AppUtils.isDefaultTranslation() || !AppUtils.ensureFontSetting() || !AppUtils.isDefaultReciter())) {
                    prepareAudio();
                    AppUtils.showFreePurchaseDialog();
                } else {
                    prepareAudio();
                    AppUtils.showPurchaseDialogIfDue();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps this instance when the selected ayat is already the current one and no replay is
     * requested; otherwise it stops and releases the service's player and returns a fresh
     * instance.
     */
    public AyatPlayer recreate(Context context, PlaybackView controller, AudioStateListener notifier) {
        // Clears the pending path when both tracks have been read through PrepareTask.
        if (primaryReady && secondaryReady)
            PlayerState.currentPath = "";
        // Reads "SELECTEDAYATID", with 1 as the default.
        int ayatId = PreferenceStore.getInt("SELECTEDAYATID", 1);
        if (PlayerState.currentAyatIndex == ayatId && !PlayerState.isRequested) return this;

        try {
            // Tear-down order is pause, stop and clear progress tracking, mark stopping, stop and
            // release the MediaPlayer, then releasePlayer; a NullPointerException at any step
            // abandons the rest, and a new instance is still returned.
            PlaybackService.getInstance().pausePlayback();
            PlaybackService.getInstance().setPlayerState(PlayerState.state);
            PlaybackService.getInstance().progressTracker.stopTracking();
            PlaybackService.getInstance().progressTracker.clearCallbacks();
            PlaybackService.getInstance().progressTracker.reset();
            PlaybackService.getInstance().setStopping(true);
            PlaybackService.getInstance().mediaPlayer.stop();
            PlaybackService.getInstance().setPlayerState(PlayerState.errorCount);
            PlaybackService.getInstance().mediaPlayer.release();
            PlaybackService.getInstance().releasePlayer();
        } catch (NullPointerException ignored) {
        }

        // The new instance asks the controller again whether a secondary track exists.
        return new AyatPlayer(context, controller, notifier);
    }

    /**
     * Picks a server id from ServerPool, starting at key "q" plus PlayerState.serverIndex and
     * stepping forward through up to 10 keys past ids that the downloader released. With
     * serverIndex 3 and "q3" present the id is "3"; with "q3" absent it tries "q4", and so on. An
     * empty pool falls back to id "1".
     */
    public void resolveServerUrls() {
        String serverId;
        int index = PlayerState.serverIndex;
        String key = "q" + index;

        if (!ServerPool.getInstance().serverIds.isEmpty()) {
            serverId = ServerPool.getInstance().serverIds.get(key);
            int attempts = 0;
            // Each step moves to the next key; index 10 wraps to 0, so the key after "q10" is
            // "q1".
            while (serverId == null && attempts != 10) {
                if (index == 10) index = 0;
                key = "q" + (index + 1);
                serverId = ServerPool.getInstance().serverIds.get(key);
                index++;
                attempts++;
            }
        } else {
            serverId = "1";
        }

        String primaryServerUrl = "https://q" + serverId + AppConstants.primaryServerSuffix;
        String secondaryServerUrl = "https://q" + serverId + AppConstants.secondaryServerSuffix;

        // The downloader releases this server if its download fails.
        PlayerState.activeServerKey = key;
        this.primaryServerUrl = primaryServerUrl;
        this.secondaryServerUrl = secondaryServerUrl;
        String folderEncoded;
        // Only a primary lookup advances PlayerState.serverIndex, to one past the key used, with
        // 10 wrapping to 1: key "q4" gives serverIndex 5, so consecutive primary downloads rotate
        // across servers.
        if (playSource == 0) {
            if (index == 10) {
                PlayerState.serverIndex = 1;
            } else {
                PlayerState.serverIndex = index + 1;
            }
            if (AppUtils.isTranslationOnlyMode()) {
                // In translation-only mode the primary is downloaded from the secondary server
                // URL.
                this.primaryServerUrl = this.secondaryServerUrl;
                contentUriPrefix = translationContentPrefix;
            }
            // Spaces in the folder name are sent as %20, and the URL is server/folder/file.
            folderEncoded = primaryFolder.replace(" ", "%20");
            remoteAudioUrl = this.primaryServerUrl + "/" + folderEncoded + "/" + audioFileName;
            remoteXmlUrl = this.primaryServerUrl + "/" + folderEncoded + "/" + ayatXmlFileName;
        } else {
            folderEncoded = secondaryFolder.replace(" ", "%20");
            remoteAudioUrl = this.secondaryServerUrl + "/" + folderEncoded + "/" + audioFileName;
            remoteXmlUrl = this.secondaryServerUrl + "/" + folderEncoded + "/" + ayatXmlFileName;
        }
    }

    /**
     * Acts on "DOWNLOADING", "PLAYING" and "COMPLETED", and returns for any other status.
     * verseNumber is parsed before the type is checked, so it must be numeric: "05" gives the next
     * number "06".
     */
    public void onStatusChanged(String statusType) {
        int nextVerse = Integer.parseInt(verseNumber) + 1;
        String nextVerseStr = String.valueOf(nextVerse);
        statusCode = 1;

        if (statusType.equals("DOWNLOADING")) {
            // While a file downloads, the next file's paths are built from the primary folder at
            // once, which also starts its preparation.
            hasStarted = true;
            nextVerseNumber = String.valueOf(nextVerse);
            if (nextVerseNumber.length() == 1) {
                nextVerseNumber = "0" + nextVerse;
            }
            setAyatPaths(storageDir, primaryServerUrl, primaryFolder, paddedSuraId, nextVerseNumber, rukuNumber);
            return;
        } else if (statusType.equals("PLAYING")) {
            hasStarted = true;
            if (nextVerseStr.length() == 1) {
                nextVerseStr = "0" + nextVerse;
            }
            // rukuNumber is zeroed before the next file's paths are set.
            rukuNumber = 0;
            String nextAudioFile = paddedSuraId + "-" + nextVerseStr + ".mp3";
            playingSuraId = paddedSuraId;
            // With more files left in the sura, the next one is queued, secondary first, unless
            // its name is already pending; a sura with none left falls through to playNextAyat.
            if (hasMoreVerses()) {
                if (!PlayerState.currentPath.equals(nextAudioFile)) {
                    if (PlaybackService.getInstance().hasSecondaryAudio()) {
                        playSource = 1;
                        setAyatPaths(storageDir, secondaryServerUrl, secondaryFolder, paddedSuraId, nextVerseStr, rukuNumber);
                    }
                    PlaybackService.getInstance().nextQueued = true;
                    playSource = 0;
                    setAyatPaths(storageDir, primaryServerUrl, primaryFolder, paddedSuraId, nextVerseStr, rukuNumber);
                }
                return;
            }
        } else if (!statusType.equals("COMPLETED")) {
            return;
        } else {
            hasStarted = false;
            // This call's result is unused; the call below supplies the id.
            AyatPrefs.getInstance().getAyatId(context);
            if (hasMoreVerses()) {
                playAyat(AyatPrefs.getInstance().getAyatId(context), primaryFolder);
                return;
            }
            // For sura "115" the controller is told that playback stopped, and playNextAyat still
            // runs.
            if (paddedSuraId.equals("115")) {
                controller.onPlaybackStopped();
            }
            PlaybackService.getInstance().setRukuEnd(true);
        }
        // Reached on "PLAYING" or "COMPLETED" when hasMoreVerses is false.
        playNextAyat();
    }

    /**
     * Marks audioFileName as pending in PlayerState.currentPath, moves nextIndex into lastIndex
     * and resets it to 0; waitingForNext is cleared only when no next file is queued.
     */
    public void clearPendingPath() {
        if (!PlaybackService.getInstance().nextQueued) PlaybackService.getInstance().waitingForNext = false;
        PlayerState.lastIndex = PlayerState.nextIndex;
        PlayerState.nextIndex = 0;
        PlayerState.currentPath = audioFileName;
    }

    /**
     * Starts playback of an ayat unless it is already the current one and no replay is requested.
     */
    public void playAyat(int ayatId, String folder) {
        if (PlayerState.currentAyatIndex != ayatId || PlayerState.isRequested) {
            hasStarted = false;
            PlayerState.isRequested = false;
            String storagePath = context.getFilesDir().toString();

            PlaybackService.getInstance().setAyatId(ayatId);
            this.ayatId = ayatId;
            // checkRukuBoundary and playNextAyat read this preference rather than the field.
            PreferenceStore.putInt("temp_ayat_id", ayatId);

            int rukuStart = Cache1.ArrSuraRoukh(Cache1.ArrQuran(ayatId, Cache1.enum_sura_no) - 1) - 1;
            int rukuEnd = rukuStart + Cache1.ArrQuran(ayatId, Cache1.enum_roukh_no) - 1;
            int rukuOffset;

            // rukuOffset is ayatId minus the ruku's start, ArrRoukh(rukuEnd) - 1, plus one only in
            // a sura's first ruku when ayatId is not that start and the sura is not 1. With a
            // start of 7 and ayatId 10 the offset is 3, or 4 in the first ruku of sura 2.
            // setRukuEnd(true) is used only for the start of a first ruku.
            if (ayatId == Cache1.ArrRoukh(rukuEnd) - 1 && rukuStart == rukuEnd) {
                rukuOffset = ayatId - (Cache1.ArrRoukh(rukuEnd) - 1);
                PlaybackService.getInstance().setRukuEnd(true);
            } else if (rukuStart != rukuEnd) {
                rukuOffset = ayatId - (Cache1.ArrRoukh(rukuEnd) - 1);
                PlaybackService.getInstance().setRukuEnd(false);
            } else {
                PlaybackService.getInstance().setRukuEnd(false);
                if (Cache1.ArrQuran(ayatId, Cache1.enum_sura_no) == 1) {
                    rukuOffset = ayatId - (Cache1.ArrRoukh(rukuEnd) - 1);
                } else {
                    rukuOffset = (ayatId - (Cache1.ArrRoukh(rukuEnd) - 1)) + 1;
                }
            }

            int suraId = Cache1.ArrQuran(ayatId, Cache1.enum_sura_no);
            int rukuInSura = Cache1.ArrQuran(ayatId, Cache1.enum_roukh_no);
            PlaybackService.getInstance().setRukuPosition(rukuOffset);

            // The secondary paths are set first with playSource 1 and then the primary with
            // playSource 0, so a secondary already on disk has set secondaryDone before the
            // primary's prepareAudio checks it.
            if (PlaybackService.getInstance().hasSecondaryAudio()) {
                playSource = 1;
                setAyatPaths(storagePath, secondaryServerUrl, secondaryFolder, String.valueOf(suraId), String.valueOf(rukuInSura), rukuOffset);
            }

            playSource = 0;
            setAyatPaths(storagePath, primaryServerUrl, folder, String.valueOf(suraId), String.valueOf(rukuInSura), rukuOffset);
        }
    }

    /**
     * Opens the audio and xml through a content provider off the main thread, then hands the
     * descriptors to the service and decides whether playCurrent can run. resultCode 1 reads the
     * secondary with the translation prefix; 0 reads the primary with contentUriPrefix.
     */
    private class PrepareTask extends AsyncTask<String, AssetFileDescriptor, Integer> {
        String folderName;
        String audioName;
        AssetFileDescriptor audioDescriptor;
        AssetFileDescriptor xmlDescriptor;
        int resultCode;

        public PrepareTask(String name, String folder, int code) {
            resultCode = code;
            audioName = name;
            folderName = folder;
            folder.replace("-", "_");
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                if (resultCode == 1) {
                    Uri audioUri = Uri.parse(translationContentPrefix + folderName + "/" + audioName);
                    audioDescriptor = context.getContentResolver().openAssetFileDescriptor(audioUri, "r");
                    // The xml name swaps "mp3" for "xml" in the file name, so 002-05.mp3 becomes
                    // 002-05.xml.
                    Uri xmlUri = Uri.parse(translationContentPrefix + folderName + "/" + audioName.replace("mp3", "xml"));
                    xmlDescriptor = context.getContentResolver().openAssetFileDescriptor(xmlUri, "r");
                    secondaryReady = true;
                } else {
                    Uri audioUri = Uri.parse(contentUriPrefix + folderName + "/" + audioName);
                    audioDescriptor = context.getContentResolver().openAssetFileDescriptor(audioUri, "r");
                    Uri xmlUri = Uri.parse(contentUriPrefix + folderName + "/" + audioName.replace("mp3", "xml"));
                    xmlDescriptor = context.getContentResolver().openAssetFileDescriptor(xmlUri, "r");
                }
            } catch (FileNotFoundException e) {
                // A missing file is only logged; the descriptors not yet opened stay null, and
                // onPostExecute still runs.
                e.printStackTrace();
            } catch (Exception e) {
                // Any other failure cancels the task, so AsyncTask calls onCancelled instead of
                // onPostExecute, and the controller is told that playback stopped.
                cancel(true);
                controller.onPlaybackStopped();
                e.printStackTrace();
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            resultCode = result;
            // The descriptors go into the service's primary or secondary slots according to the
            // result code.
            PlaybackService.getInstance().fromContentProvider = true;
            if (resultCode == 0) {
                PlaybackService.getInstance().primaryAudioDescriptor = audioDescriptor;
                PlaybackService.getInstance().primaryXmlDescriptor = xmlDescriptor;
            } else {
                PlaybackService.getInstance().secondaryAudioDescriptor = audioDescriptor;
                PlaybackService.getInstance().secondaryXmlDescriptor = xmlDescriptor;
            }

            // Same rules that prepareAudio uses for a file on disk: with an idle player, the
            // primary plays only once the secondary is done.
            if (PlaybackService.getInstance().isNotPlaying() || !hasStarted || PlaybackService.getInstance().isCompleted()) {
                if (resultCode == 0) {
                    PlaybackService.getInstance().primaryPrepared = true;
                    primaryReady = true;
                    if (!PlaybackService.getInstance().hasSecondaryAudio() || secondaryDone) {
                        playCurrent();
                    } else if (!secondaryReady) {
                        // A primary still waiting on a secondary that has not been opened from a
                        // provider is marked pending.
                        clearPendingPath();
                    }
                } else {
                    // A secondary result sets secondaryDone, which lets the primary play; it
                    // plays now if the primary is already prepared.
                    resultCode = 0;
                    secondaryDone = true;
                    if (PlaybackService.getInstance().primaryPrepared) {
                        playCurrent();
                    }
                }
            } else if (resultCode == 0) {
                PlaybackService.getInstance().primaryPrepared = true;
                if (!secondaryDone && PlaybackService.getInstance().hasSecondaryAudio()) {
                    clearPendingPath();
                }
            }

            // Once the primary is prepared and a secondary has been opened, the pending path is
            // cleared.
            if (PlaybackService.getInstance().primaryPrepared && secondaryReady) {
                PlayerState.currentPath = "";
            }
        }
    }
}
