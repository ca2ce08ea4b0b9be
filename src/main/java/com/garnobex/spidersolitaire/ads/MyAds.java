/*
 * Keeps a list of cross-promotion apps read from the XML asset moregames/index.txt and chooses
 * which of them fill a page of up to six tiles. The constructor parses the index into Apps. Apps
 * drops this game's own id, filters entries by type, and works out each name's title-cased form
 * and its split into two lines. The six index fields hold consecutive positions in the list,
 * wrapping modulo its size and starting from appIndex1; calcNextAppIndex fills in the rest from
 * appIndex1. loadAppImages then recycles the previous bitmaps and decodes those positions' images
 * from the assets, and viewBannersCount limits how many of the six slots are used.
 */
package com.garnobex.spidersolitaire.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnobex.spidersolitaire.Game;
import com.garnobex.spidersolitaire.Loader;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyAds {
    /**
     * One entry from the index. Every string defaults to "", so an attribute missing from the XML
     * leaves an empty string, not null.
     */
    public class App {
        public String id;
        public String name;
        public String url;
        public String type;
        public String image;
        public int version;
        public String text;

        /**
         * name1 and name2 are the two display lines set by splitNameByTwoLines. capName is the
         * title-cased form set by capName().
         */
        public String name1, name2;
        public String capName;

        public App() {
            this.id = "";
            this.name = "";
            this.url = "";
            this.type = "";
            this.image = "";
            this.version = 0;
            this.text = "";

            name1 = "";
            name2 = "";
            capName = "";
        }

        /**
         * Splits on single spaces, lowercases each word and capitalises its first letter, except
         * for "and", "or", "for" and "of", which stay lowercase even when they come first.
         * Example: "SPIDER solitaire OF kings" becomes "Spider Solitaire of Kings". Every word
         * must have at least one character, because charAt(0) throws on an empty word, such as one
         * left by a double space.
         */
        public void capName() {
            String [] words = name.split("[ ]");
            String result = "";
            for (int i = 0; i < words.length; ++i) {
                if (i > 0) {
                    result += " ";
                }
                // The lowercased word goes back into the local array only. name itself is
                // unchanged, so splitNameByTwoLines still sees the original case.
                words[i] = words[i].toLowerCase();

                boolean isServiceWord = false;
                String serviceWords[] = {"and", "or", "for", "of"};
                for (int j = 0; j < serviceWords.length; ++j) {
                    if (words[i].equals(serviceWords[j])) {
                        isServiceWord = true;
                        break;
                    }
                }

                if (isServiceWord == false) {
                    String firstLetter = "" + words[i].charAt(0);
                    firstLetter = firstLetter.toUpperCase();
                    result += firstLetter + words[i].substring(1);
                } else {
                    result += words[i];
                }
            }

            capName = result;
        }

        /**
         * The limit is the enclosing MyAds.maxDigitsAtLine, which Ads sets to 10. A name of 10
         * characters or fewer stays on one line, whatever its word count. Example: "Spider
         * Solitaire" has 16 characters and two words, so it becomes "Spider" and "Solitaire".
         */
        public void splitNameByTwoLines() {
            if (name.length() <= maxDigitsAtLine) {
                name1 = name;
                name2 = "";
                return;
            }

            String [] words = name.split("[ ]");
            if (words.length == 1) { //only one word
                name1 = name;
                name2 = "";
                return;
            } else if (words.length == 2) { //two word
                name1 = words[0];
                name2 = words[1];
                return;
            } else if (words.length >= 3) { //more few words
                // The sum leaves out the joining space and must be strictly below the limit. "Free
                // Cell" counts as 8, not 9, so it fits under 10.
                if (words[0].length() + words[1].length() < maxDigitsAtLine) {
                    name1 = words[0] + " " + words[1];
                    name2 = words[2];
                    return;
                }
                if (words[1].length() + words[2].length() < maxDigitsAtLine) {
                    name1 = words[0];
                    name2 = words[1] + " " + words[2];
                    return;
                }
                //если и емнительное слово будет длинное, значит придется на 1 строке печатать только 1 слово
                name1 = words[0];
                name2 = words[1];
                return;
            }
        }
    }

    /**
     * The list is filtered as entries are added, so every stored App already has capName, name1
     * and name2 filled in.
     */
    public class Apps {
        public ArrayList<App> apps;

        public Apps() {
            apps = new ArrayList<App>();
        }

        public void addApp(App app) {
            // Skips the entry whose id equals this game's own id, so a game never advertises
            // itself.
            if (app.id.equals(thisAppId)) {
                return;
            }

            // An entry is kept when its type matches the filter exactly or the filter is "any".
            // Any other entry is dropped without notice.
            if (app.type.equals(supportedAppType)) {
                app.capName();
                app.splitNameByTwoLines();
                apps.add(app);
                return;
            }

            if (supportedAppType.equals("any")) {
                app.capName();
                app.splitNameByTwoLines();
                apps.add(app);
                return;
            }
        }

        public App getApp(int index) {
            return apps.get(index);
        }

        public int getSize() {
            return apps.size();
        }
    }

    /**
     * Chosen by moreGamesDensity: 0 selects "med_" and 1 selects "large_". The prefix goes in
     * front of each entry's image name under moregames/.
     */
    public static final String[] DENSITY_PREFIX_FOR_IMAGES = {
            "med_",
            "large_"
    };
    /**
     * Decoded tile images for slots 1 to 6. They are null until first loaded and are recycled by
     * clearAppImages before each reload.
     */
    public Bitmap appBitmap1;
    public Bitmap appBitmap2;
    public Bitmap appBitmap3;
    public Bitmap appBitmap4;
    public Bitmap appBitmap5;
    public Bitmap appBitmap6;
    public Apps apps;

    public int flatBannersDensity;
    public int moreGamesDensity;
    /**
     * Character limit for one line of a split app name.
     */
    public int maxDigitsAtLine;
    public String supportedAppType;
    public String thisAppId;

    /**
     * Slots start at 0 to 5, the first six entries of the list.
     */
    public int appIndex1;
    public int appIndex2;
    public int appIndex3;
    public int appIndex4;
    public int appIndex5;
    public int appIndex6;
    /**
     * Number of tiles on a page. Slots 1 and 2 are always filled, and the checks against 3 to 6
     * decide whether the later slots are filled.
     */
    public int viewBannersCount;

    public MyAds(final Context context, final String thisAppId, final String supportedAppType, final int moreGamesDensity, final int flatBannersDensity, final int maxDigitsAtLine, final int viewBannersCount) {
        this.viewBannersCount = viewBannersCount;
        this.maxDigitsAtLine = maxDigitsAtLine;
        this.moreGamesDensity = moreGamesDensity;
        this.flatBannersDensity = flatBannersDensity;
        this.thisAppId = thisAppId;
        this.supportedAppType = supportedAppType;

        appIndex1 = 0;
        appIndex2 = 1;
        appIndex3 = 2;
        appIndex4 = 3;
        appIndex5 = 4;
        appIndex6 = 5;

        // Is null if the index could not be read or parsed. loadAppImages checks for that, but the
        // index calculations use apps without checking.
        apps = getIndexFileFromAssets(context);
    }

    /**
     * recycle() frees each bitmap's pixel memory, but the fields keep pointing at the recycled
     * objects. Each slot must be decoded again before it is drawn.
     */
    public void clearAppImages() {
        if (appBitmap1 != null) {
            appBitmap1.recycle();
        }
        if (appBitmap2 != null) {
            appBitmap2.recycle();
        }
        if (appBitmap3 != null) {
            appBitmap3.recycle();
        }
        if (appBitmap4 != null) {
            appBitmap4.recycle();
        }
        if (appBitmap5 != null) {
            appBitmap5.recycle();
        }
        if (appBitmap6 != null) {
            appBitmap6.recycle();
        }
    }

    /**
     * Picks r in [0, viewBannersCount) and counts back from the last entry. Example: size 12 and 4
     * tiles, r = 1 gives floorMod(10, 12) = 10, then 11, 0, 1. floorMod keeps the result
     * non-negative when the list is shorter than r + 1: size 2 and r = 3 gives floorMod(-2, 2) =
     * 0.
     */
    public void generateFirstAppIndex(final Context context) {
        appIndex1 = (int)(Math.random() * viewBannersCount);

        appIndex1 = Math.floorMod(apps.getSize() - 1 - appIndex1, apps.getSize());
        calcNextAppIndex(appIndex1);
    }

    public void loadAppsImages(final Context context, final Loader loader, final Game game) {
        loadAppImages(context, loader, game);
    }

    /**
     * The new page starts one past the given index and wraps. Example: index 11 in a list of 12
     * gives 0, 1, 2, 3.
     */
    public void calcNextPageAppIndex(final Context context, final int index) {
        appIndex1 = index + 1;
        appIndex1 = appIndex1 % apps.getSize();
        calcNextAppIndex(appIndex1);
    }

    /**
     * Each slot is the successor of the one before it. Slots at or beyond viewBannersCount keep
     * their old values. With fewer apps than tiles the indexes repeat: size 3 starting at 2 gives
     * 2, 0, 1, 2.
     */
    public final void calcNextAppIndex(int index) {
        appIndex2 = getNextAppIndex(index);
        if (viewBannersCount >= 3) {
            appIndex3 = getNextAppIndex(appIndex2);
        }
        if (viewBannersCount >= 4) {
            appIndex4 = getNextAppIndex(appIndex3);
        }
        if (viewBannersCount >= 5) {
            appIndex5 = getNextAppIndex(appIndex4);
        }
        if (viewBannersCount == 6) {
            appIndex6 = getNextAppIndex(appIndex5);
        }
    }

    /**
     * Old bitmaps are recycled and the loader's resize settings are applied before the null check,
     * so both happen even when there is no index. Each slot has its own try, so one missing or
     * undecodable image does not stop the others.
     */
    public final void loadAppImages(final Context context, final Loader loader, final Game game) {
        clearAppImages();
        InputStream inputStream;

        loader.initBitmapResizing(game.zoom, game.realScreenWidth);

        if (apps == null) {
            return;
        }

        try {
            // The path is moregames/, then the density prefix, then the entry's image name. With a
            // prefix of "med_", an image "x.png" becomes moregames/med_x.png. loader.palette4444
            // is passed as the BitmapFactory decoding options.
            inputStream = context.getAssets().open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex1).image);
            appBitmap1 = BitmapFactory.decodeStream(inputStream, null, loader.palette4444);
            inputStream.close();
        } catch (Exception e) {}
        try {
            inputStream = context.getAssets().open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex2).image);
            appBitmap2 = BitmapFactory.decodeStream(inputStream, null, loader.palette4444);
            inputStream.close();
        } catch (Exception e) {}
        if (viewBannersCount >= 3) {
            try {
                inputStream = context.getAssets().open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex3).image);
                appBitmap3 = BitmapFactory.decodeStream(inputStream, null, loader.palette4444);
                inputStream.close();
            } catch (Exception e) {}
        }
        if (viewBannersCount >= 4) {
            try {
                inputStream = context.getAssets().open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex4).image);
                appBitmap4 = BitmapFactory.decodeStream(inputStream, null, loader.palette4444);
                inputStream.close();
            } catch (Exception e) {}
        }
        if (viewBannersCount >= 5) {
            try {
                inputStream = context.getAssets().open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex5).image);
                appBitmap5 = BitmapFactory.decodeStream(inputStream, null, loader.palette4444);
                inputStream.close();
            } catch (Exception e) {}
        }
        if (viewBannersCount == 6) {
            try {
                inputStream = context.getAssets().open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex6).image);
                appBitmap6 = BitmapFactory.decodeStream(inputStream, null, loader.palette4444);
                inputStream.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Reads the index as XML with a pull parser. Each <app> start tag creates an App from its
     * known attributes, and the matching end tag hands it to Apps.addApp. Other tags and unknown
     * attributes are ignored. Any exception returns null rather than a partial list. Causes
     * include a missing asset, malformed XML, a non-numeric version, or a name that capName cannot
     * handle.
     */
    public final Apps getIndexFileFromAssets(final Context context) {
        InputStream is;
        Apps result = new Apps();

        XmlPullParserFactory pullParserFactory;
        XmlPullParser parser;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            parser = pullParserFactory.newPullParser();


            is = context.getAssets().open("moregames/index.txt");
            parser.setInput(is, "UTF-8");

            // The first event is START_DOCUMENT. The loop calls next() before it checks the event,
            // so END_DOCUMENT is seen on the last pass and ends the loop.
            int eventType = parser.getEventType();
            String currentTag;
            App currentApp = null;

            try {
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    eventType = parser.next();

                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = parser.getName();
                        if (currentTag.equals("app")) {
                            currentApp = new App();

                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);

                                if (attributeName.equals("id")) {
                                    currentApp.id = attributeValue;
                                }
                                if (attributeName.equals("name")) {
                                    currentApp.name = attributeValue;
                                }
                                if (attributeName.equals("image")) {
                                    currentApp.image = attributeValue;
                                }
                                if (attributeName.equals("type")) {
                                    currentApp.type = attributeValue;
                                }
                                if (attributeName.equals("url")) {
                                    currentApp.url = attributeValue;
                                }
                                if (attributeName.equals("text")) {
                                    currentApp.text = attributeValue;
                                }
                                if (attributeName.equals("version")) {
                                    // A non-numeric version throws NumberFormatException, which
                                    // the catch below turns into a null result for the whole
                                    // index.
                                    currentApp.version = Integer.parseInt(attributeValue);
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        currentTag = parser.getName();
                        if (currentTag.equals("app")) {
                            // currentApp is the App created at the most recent <app> start tag.
                            // This pairing assumes <app> elements are not nested.
                            result.addApp(currentApp);
                        }
                    }
                }
                is.close();
            } catch (Exception e) {
                try {
                    is.close();
                } catch (Exception ee) {
                }
                // Closes the stream before giving up. The outer catch handles failures from the
                // factory, the parser and opening the asset, before any stream exists.
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        return result;
    }

    /**
     * Wraps to 0 after the last entry. Example: index 11 in a list of 12 gives 0. An empty list
     * makes the modulo throw ArithmeticException.
     */
    public final int getNextAppIndex(int index) {
        return (index + 1) % apps.getSize();
    }
}
