package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import geometry.Normal;
import geometry.Point2;
import geometry.Point22;
import org.jogamp.vecmath.Point2f;
import geometry.Point2iExt;
import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import app.effect.IsolationNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

public class ProfileBuilder
{
    public static final boolean FLAG_SKIP_PREVIEW = false;
    public static final boolean FLAG_ALLOW_RETRY = true;
    public static final boolean FLAG_KEEP_TEMP = false;

    public static boolean fastMode = false;

    public static boolean partialMode = false;

    public static final double coarseTolerance = 0.08;

    public static final double coarseStep = 0.2;
    public static final double fineTolerance = 0.08;

    public static final double fineStep = 0.2;

    private static final String[] ST;

    static
    {
        // two encoded blobs; each is a run of chunks, every chunk followed by the length of the next one
        String[] aStrings = new String[91];
        int nCount = 0;
        String sData = "";
        int nLength = sData.length();
        char nChunk = '\u0004';
        int nKey = 116;
        boolean bLastBlob = false;
        int nPos = -1;

        while (true)
        {
            nPos++;

            char[] aChars = sData.substring(nPos, nPos + nChunk).toCharArray();

            int i = 0;

            do
            {
                int nMask;

                switch (i % 7)
                {
                    case 0:
                        nMask = 2;
                        break;
                    case 1:
                        nMask = 13;
                        break;
                    case 2:
                        nMask = 69;
                        break;
                    case 3:
                        nMask = 52;
                        break;
                    case 4:
                        nMask = 11;
                        break;
                    case 5:
                        nMask = 92;
                        break;
                    default:
                        nMask = 120;
                        break;
                }

                aChars[i] = (char)(aChars[i] ^ (nKey ^ nMask));

                i++;
            }
            while (i < aChars.length);

            aStrings[nCount++] = new String(aChars).intern();

            nPos += nChunk;

            if (nPos < nLength)
            {
                nChunk = sData.charAt(nPos);

                continue;
            }

            if (bLastBlob)
                break;

            sData = "";
            nLength = sData.length();
            nChunk = '\u0006';
            nKey = 57;
            nPos = -1;
            bLastBlob = true;
        }

        ST = aStrings;
    }

    public static String runJob(WorkItem kb, int nIndex, Map<DataNode2, DataNode2> mapWallBoxes)
    {
        List lHostSceneElements = kb.hitElements;
        Point3dExt ptSeed = kb.seedPoint;
        Geometry2 lHostGeometry = kb.geometry;
        boolean bIncludeOthers = kb.includeOthers;
        int nLevels = kb.levelCount;
        Path fJobDir = kb.jobDir;

        String sFakeKeys = RuntimeFlags.getFlag();

        Object oOptionsUncasted = kb.options;

        AppState lHostAppState = kb.appState;

        boolean bAttachTangent = Tolerances.attachTangent;
        double dGridSpacing = Tolerances.gridSpacing;
        double dGridTolerance = Tolerances.gridTolerance;

        Session n = new Session(kb, bAttachTangent, dGridSpacing, dGridTolerance);
        n.setSeed(ptSeed, lHostGeometry);
        n.setElements(lHostSceneElements);
        n.outputDir = fJobDir;
        n.perfLog = null;
        n.started = true;

        String sLabel = ST[77] + nIndex;

        n.editTarget = null;

        n.perfLog = null;
        n.extendEnds = false;
        n.buildCover = false;

        boolean bAttachItems = true;

        assert oOptionsUncasted instanceof ProfileOptions : ST[67];

        ProfileOptions opt = oOptionsUncasted instanceof ProfileOptions ? (ProfileOptions)oOptionsUncasted : null;

        if (opt != null)
        {
            n.extendEnds = opt.extendEnds;
            n.buildCover = opt.buildCover;

            // a cover is built over extended ends only
            if (n.buildCover)
                n.extendEnds = true;

            if (bAttachTangent)
                n.settings.configure(bAttachTangent, dGridSpacing, dGridTolerance);

            if (opt.direction != null)
            {
                n.direction = opt.direction;
                n.directionSpace = opt.directionSpace;
            }

            if (opt.startHint != null && opt.endHint != null)
            {
                n.startHint = opt.startHint;
                n.endHint = opt.endHint;

                n.startHintSpace = opt.startHintSpace;
                n.endHintSpace = opt.endHintSpace;
            }
        }

        LevelDescriptor lvl = new LevelDescriptor(kb);
        lvl.setMode(Phase.DETECT);

        if (kb.isCancelled())
        {
            lvl.setStatus(State.DONE_FAIL);

            String sResultString = ST[9];

            JobScheduler.dispatchEvent(new ValueHolder2(lvl));

            return opt.returnResult ? sResultString : null;
        }

        // --- detect ---

        lvl.setStatus(State.ONGOING);

        JobScheduler.dispatchEvent(new ValueHolder2(lvl));

        n.log.addEntryLogged(ST[20], ST[25], true);

        List<SceneElement> hitData = null;

        Stopwatch sw = new Stopwatch();

        Entity2 lResultObj = buildItemGroup(n, hitData, bIncludeOthers, nLevels, lHostAppState, mapWallBoxes, opt.addToScene,
                bAttachItems, opt.attach, opt.group, opt.show, "\t");

        n.log.addEntryLogged(ST[20], ST[82] + Log.formatDuration(sw.elapsed()), true);

        // --- report ---

        LevelDescriptor lvl2 = new LevelDescriptor(kb);
        lvl2.setMode(Phase.DETECT);

        String sAction;

        report:
        {
            if (lResultObj == null)
            {
                lvl2.setStatus(State.DONE_FAIL);
                sAction = ST[83];

                if (sFakeKeys == null)
                    break report;
            }

            n.log.addEntryLogged(ST[20], ST[74], true);

            Stopwatch swFit = new Stopwatch();

            Fit2 kiRuntime = lResultObj.computeFit(n.getNodes(), hitData, bIncludeOthers, nLevels);

            if (kiRuntime != null)
            {
                String sRuntime = kiRuntime.toString();

                lResultObj.setProperty(ST[41], (Object)sRuntime, false);

                n.log.addEntryLogged(ST[20], ST[34] + sRuntime, true);
            }

            n.log.addEntryLogged(ST[20], ST[50] + Log.formatDuration(swFit.elapsed()), true);

            // --- label ---

            if (!CollectionUtil.isBlank(kb.labelFormat))
                sLabel = kb.labelFormat;

            if (lResultObj instanceof Entity3)
            {
                float fRadius = ((Entity3)lResultObj).getRadius(false);

                Debug zDia = new Debug<>(LengthUnit2.METRE, fRadius);

                sLabel = MessageFormat.format(kb.labelFormat != null ? kb.labelFormat : "",
                                              zDia.convertTo(LengthUnit2.INCH).withPrecision(1));
            }

            lResultObj.setLabel(sLabel, true);

            if (lResultObj.getGeometry() != null && lResultObj.getGeometry().getEvents() != null)
            {
                lResultObj.getGeometry().getEvents().fire(ChangeType.GROUP_MODIFIED, lHostAppState, false);
            }

            if (opt.selectResult)
                SelectionManager.getInstance().selectItem(lResultObj);

            lvl2.setStatus(State.DONE_SUCCESS);

            double dGrossSize = lResultObj instanceof Surface2 ? ((Surface2)lResultObj).getSize() : ((Entity3)lResultObj).getHeight(false);

            int nResultLevel = lResultObj instanceof Surface2 ?
                    ((Surface2)lResultObj).getLevelCount() - 1 : 1;

            lvl2.setAmount(dGrossSize);

            lvl2.setLevel(nResultLevel);

            lvl2.setData(lResultObj);

            sAction = ST[24];
        }

        // --- pass ---

        JobScheduler.dispatchEvent(new ValueHolder2(lvl2));

        Log.logger.debug(ST[30] + sAction);

        return opt.returnResult ? sAction : null;
    }

    /**
     * Builds the profile of the session's seed (see {@link #buildItemGroup}) in the state of the active context; once
     * a profile is built, the document context the seed lies in is marked dirty.
     */
    public static Entity2 createProfile(@NonNull Session n, List<SceneElement> hitData, boolean bIncludeOthers,
                                        int nLevels, Context3 context, Map<DataNode2, DataNode2> mapWallBoxes,
                                        boolean bAddToScene, boolean bAttachItems, boolean bAttach,
                                        boolean bGroup, boolean bShow, @NonNull String sPass)
    {
        Entity2 result = buildItemGroup(n, hitData, bIncludeOthers, nLevels, null, mapWallBoxes, bAddToScene,
                bAttachItems, bAttach, bGroup, bShow, sPass);
        if (result != null && context != null)
        {
            context.setValue(Context3.DIRTY, Boolean.TRUE, true);
        }
        return result;
    }

    public static Entity2 buildItemGroup(@NonNull Session n, List<SceneElement> hitData, boolean bIncludeOthers,
                                         int nLevels, AppState aps, Map<DataNode2, DataNode2> mapWallBoxes,
                                         boolean bAddToScene, boolean bAttachItems, boolean bAttach,
                                         boolean bGroup, boolean bShow, @NonNull String sPass)
    {
        Stopwatch swLoopLocal = new Stopwatch();

        String sFakeKeys = RuntimeFlags.getFlag();

        AppState lLocalState = aps;

        if (lLocalState == null)
        {
            Document2 doc = SelectionManager.getSelectedDocument();

            lLocalState = doc != null ? doc.getAppState() : null;
        }

        Geometry2 lResultGeom = lLocalState != null ? lLocalState.getGeometry() : null;

        n.log.addEntryLogged(ST[20], sPass + ST[42], true);

        Entity3 lResultObj = buildShape(n, hitData, bIncludeOthers, nLevels, -1.0, false,
                false, lLocalState, mapWallBoxes, bAttachItems, bAttach, bGroup, bShow, sPass + "\t");

        n.log.addEntryLogged(ST[20], sPass + ST[84] + Log.formatDuration(swLoopLocal.elapsed()), true);

        if (lResultObj == null)
            return null;

        if (n.isCancelled())
            return null;

        if (bAddToScene && lResultGeom != null && lResultGeom.getItemStore() != null && lResultGeom.getEvents() != null)
        {
            lResultGeom.getItemStore().add(lResultObj, lLocalState,
                    new Layout(bAttach, bGroup, bShow), bAttachItems, -1, null);

            lResultGeom.getEvents().fire(ChangeType.ITEM_ADDED, aps,
                    false, lResultObj);
        }

        // extend both ends of the found item.

        if (n.extendEnds)
        {
            swLoopLocal = new Stopwatch();

            Path lSubDir = n.outputDir != null ?
                    n.outputDir.resolve(ST[0]) : null;

            for (int nIndex = 0; nIndex < 2; nIndex++)
            {
                Path fSubDirOne = lSubDir != null ? lSubDir.resolve(ST[85] + nIndex).
                        resolve(ST[35]) : null;

                extendItem(nIndex, lResultObj, hitData, n.getNodes(),
                        n.settings, bIncludeOthers, nLevels, bAddToScene,
                        fSubDirOne, n, sPass + "\t");
            }

            n.log.addEntryLogged(ST[20], sPass + ST[57] + Log.formatDuration(swLoopLocal.elapsed()), true);

            String sStatus = ST[79] + CollectionUtil.join(lResultObj.getTags(false), " ")
                    + ST[43] + CollectionUtil.formatFloat(lResultObj.getWidth(false))
                    + ST[89] + CollectionUtil.formatFloat(lResultObj.getHeight(false));

            n.log.addEntryLogged(ST[20], sPass + sStatus, true);
        }

        if (!n.buildCover)
            return lResultObj;

        // --- cover ---

        if (n.isCancelled())
            return null;

        n.log.addEntryLogged(ST[20], sPass + ST[19], true);

        swLoopLocal = new Stopwatch();

        Surface2 lResultMesh = new Surface2(null, lResultObj.getGeometry());

        List aPointList = new ArrayList<>();

        aPointList.add(lResultObj.getEndpoint(0, false));
        aPointList.add(lResultObj.getEndpoint(1, false));

        lResultMesh.setBoundary(aPointList, 0.5F * lResultObj.getRadius(false));

        lResultMesh.finish();

        // the cover replaces the item.

        List aDeleteList = new ArrayList<>();

        aDeleteList.add(lResultObj);

        if (AppContext3.current() != null)
            AppContext3.current().perform(ActionTypes.DELETE_ITEMS, aDeleteList);

        if (lResultGeom != null && aps != null && lResultGeom.getItemStore() != null && lResultGeom.getEvents() != null)
        {
            lResultGeom.getItemStore().add(lResultMesh, aps,
                    new Layout(lResultObj.isAttached(), lResultObj.isGrouped(), lResultObj.isShown()),
                    bAttachItems,
                    -1, null);

            lResultGeom.getEvents().fire(ChangeType.GROUP_MODIFIED, aps,
                    false);
        }

        if (TrimmerUtils.splitAtEnds(n, lResultMesh, hitData, bIncludeOthers, nLevels, mapWallBoxes, true, true, true, sPass) == -1)
        {
            aDeleteList = new ArrayList<>();

            aDeleteList.add(lResultMesh);

            if (AppContext3.current() != null)
                AppContext3.current().perform(ActionTypes.DELETE_ITEMS, aDeleteList);

            lResultMesh = null;
        }

        if (lResultMesh != null)
        {
            lResultMesh.markModified(false);
            lResultMesh.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
        }

        return lResultMesh;
    }

    public static Entity3 buildShape(@NonNull Session n, List<SceneElement> hitData, boolean bIncludeOthers,
                                     int nLevels, double dTunedMinGrowth, boolean bDynamic,
                                     boolean bAddToScene, AppState aps, Map<DataNode2, DataNode2> mapWallBoxes,
                                     boolean bAttachItems, boolean bAttach, boolean bGroup,
                                     boolean bShow, @NonNull String sPass)
    {
        Entity3 nc = n.editTarget;

        String sFakeKeys = RuntimeFlags.getFlag();

        AppState lLocalState = aps;

        resolve:
        if (lLocalState == null)
        {
            if (nc != null && nc.getOwner() != null)
            {
                lLocalState = nc.getOwner().getAppState();

                if (sFakeKeys == null)
                    break resolve;
            }

            Document2 doc = SelectionManager.getSelectedDocument();

            if (doc != null)
            {
                lLocalState = doc.getAppState();
            }
        }

        Geometry2 lResultGeom = lLocalState != null ? lLocalState.getGeometry() : null;

        if (nc != null && nc.getGeometry() != lResultGeom)
        {
            String sLog = sPass + ST[18];

            n.log.addEntryLogged(ST[20], sLog, true);

            LevelDescriptor.start(n.workItem,
                    Phase.DETECT,
                    State.DONE_FAIL, null, sLog);

            return null;
        }

        // --- start point in local space ---

        Point3dExt ptFrom = n.getStartPoint(lResultGeom);

        String sStart = ST[38] + (ptFrom != null ?
                CollectionUtil.join(ptFrom, " ") : ST[73]);

        n.log.addEntryLogged(ST[20], sPass + sStart, true);

        Stopwatch swLoopLocal = new Stopwatch();

        Entity3 lResultObj = buildFromEdge(n, hitData, bIncludeOthers, nLevels,
                lResultGeom,
                Tolerances.edgeTolerance, dTunedMinGrowth,
                partialMode, mapWallBoxes,
                sPass + "\t");

        String sLap = ST[39] + Log.formatDuration(swLoopLocal.elapsed());

        n.log.addEntryLogged(ST[20], sPass + sLap, true);

        if (lResultObj == null)
            return null;

        if (n.isCancelled())
            return null;

        // clip the axis to the requested limits.

        Point3dExt ptCentURestrict = n.getStartLimit(lResultGeom);
        Point3dExt ptCentVRestrict = n.getEndLimit(lResultGeom);

        if (ptCentURestrict != null && ptCentVRestrict != null && !bDynamic)
        {
            Point3dExt ptBase = lResultObj.getEndpoint(0, false);
            Vector3Ext vecAxis = lResultObj.getAxisVector(false);

            Projector p = new Projector();

            p.setOrigin(ptBase);

            p.setAxis(vecAxis, false);

            double dStart = p.depthAt(ptCentURestrict.x, ptCentURestrict.y, ptCentURestrict.z);
            double dEnd = p.depthAt(ptCentVRestrict.x, ptCentVRestrict.y, ptCentVRestrict.z);

            lResultObj.setAxis(p.toWorld(0.0, 0.0, dStart), p.toWorld(0.0, 0.0, dEnd), 0.5 * lResultObj.getRadius(false));

            lResultObj.updateFlags();

            lResultObj.updateIntersection();
        }

        if (n.isCancelled())
            return null;

        place:
        {
            if (nc != null)
            {
                nc.setAxis(lResultObj.getEndpoint(0, false), lResultObj.getEndpoint(1, false), 0.5 * lResultObj.getRadius(false));

                nc.updateFlags();

                nc.updateIntersection();

                if (!bAddToScene)
                    break place;

                nc.notifyChange(ChangeType.RECALCULATE_SHAPE, false);

                nc.notifyChange(ChangeType.STRUCTURE_MODIFIED, false);

                if (sFakeKeys == null)
                    break place;
            }

            Layout lo = new Layout(bAttach, bGroup, bShow);

            lResultObj.setLayout(lo);

            if (bAddToScene && lResultGeom != null && lResultGeom.getItemStore() != null && lResultGeom.getEvents() != null)
            {
                lResultGeom.getItemStore().add(lResultObj, lLocalState,
                        lo,
                        bAttachItems,
                        -1, null);

                lResultGeom.getEvents().fire(ChangeType.ITEM_ADDED, lLocalState,
                        false, lResultObj);
            }
        }

        Entity3 lTarget = nc != null ? nc : lResultObj;

        if (!bDynamic)
            return lTarget;

        // --- extend both ends ---

        swLoopLocal = new Stopwatch();

        Path lSubDir = n.outputDir != null ?
                n.outputDir.resolve(ST[4]) : null;

        for (int nIndex = 0; nIndex < 2; nIndex++)
        {
            if (n.isCancelled())
                return null;

            Path fSubDirOne = lSubDir != null ? lSubDir.resolve(ST[37] + nIndex).
                    resolve(ST[13]) : null;

            extendItem(nIndex, lTarget, hitData, n.getNodes(),
                    n.settings, bIncludeOthers, nLevels, bAddToScene,
                    fSubDirOne, n, sPass + "\t");
        }

        sLap = ST[76] + Log.formatDuration(swLoopLocal.elapsed());

        n.log.addEntryLogged(ST[20], sPass + sLap, true);

        return lTarget;
    }

    private static List<Projector> sweepPointsSingle(@NonNull Normal vecFaceNormal, Point3dExt ptCenter,
                                                     double dRange, double dStep,
                                                     int nMaxLen, boolean bTail, boolean bFill)
    {
        List<Normal> aNormalList = new ArrayList<>();

        aNormalList.add(vecFaceNormal);

        return sweepPoints(aNormalList, ptCenter, dRange, dStep, nMaxLen, bTail, bFill);
    }

    // Builds one frame per sampled direction, with its origin moved dRange along that direction.
    private static List<Projector> sweepPoints(@Nullable List<Normal> aFaceNormals, Point3dExt ptCenter,
                                               double dRange, double dStep,
                                               int nMaxLen, boolean bTail, boolean bFill)
    {
        String sFakeKeys = RuntimeFlags.getFlag();

        int nSaveListCount = 0;

        for (Normal lFaceNormal : aFaceNormals)
        {
            if (lFaceNormal != null)
                nSaveListCount++;
        }

        List<Normal> aDirectionSaveList = new ArrayList<>();

        if (nSaveListCount > 0)
        {
            for (Normal lFaceNormal : aFaceNormals)
            {
                if (lFaceNormal == null && sFakeKeys == null)
                    continue;

                DirectionSampler.addUnique(lFaceNormal, aDirectionSaveList, false);
            }
        }

        if (bTail)
        {
            DirectionSampler.addUnique(new Normal(0.0F, 0.0F, 1.0F), aDirectionSaveList, false);
            DirectionSampler.addUnique(new Normal(0.0F, 0.0F, -1.0F), aDirectionSaveList, false);
            DirectionSampler.addUnique(new Normal(-1.0F, 0.0F, 0.0F), aDirectionSaveList, false);
            DirectionSampler.addUnique(new Normal(1.0F, 0.0F, 0.0F), aDirectionSaveList, false);
            DirectionSampler.addUnique(new Normal(0.0F, -1.0F, 0.0F), aDirectionSaveList, false);
            DirectionSampler.addUnique(new Normal(0.0F, 1.0F, 0.0F), aDirectionSaveList, false);
        }

        if (bFill)
        {
            boolean bPerNormal = !CollectionUtil.isEmpty(aFaceNormals);

            if (bPerNormal)
            {
                for (Normal lFaceNormal : aFaceNormals)
                {
                    if (lFaceNormal == null && sFakeKeys == null)
                        continue;

                    for (Normal ptCorner : DirectionSampler.spread(nMaxLen, lFaceNormal, dStep, true))
                        DirectionSampler.addUnique(ptCorner, aDirectionSaveList, true);
                }
            }

            if (!bPerNormal || sFakeKeys != null)
            {
                for (Normal ptCorner : DirectionSampler.spread(nMaxLen, null, dStep, true))
                    DirectionSampler.addUnique(ptCorner, aDirectionSaveList, true);
            }
        }

        List<Projector> aOriginsForAdditional = new ArrayList<>();

        for (Normal lFaceNormal : aDirectionSaveList)
        {
            Projector p = new Projector();

            p.setNormal(lFaceNormal, true);

            p.setOrigin(VectorMath.offset(ptCenter, p.getNormal(), dRange));

            aOriginsForAdditional.add(p);
        }

        return aOriginsForAdditional;
    }

    // Grows one end (0 or 1) of the item slice by slice while the cut keeps reaching the end of the search window.
    public static boolean extendItem(int nIndex, @NonNull Entity3 obj, List<SceneElement> hitData, List<AbstractStore> hitNodes,
                                     ScanSettings s, boolean bIncludeOthers, int nLevels,
                                     boolean bUpdate,
                                     Path fSubDirRef, TileBase mixer, @NonNull String sPass)
    {
        String sFakeKeys = RuntimeFlags.getFlag();

        Geometry2 lResultGeom = obj.getGeometry();

        double dTunedLimit = obj.getWidth(false);
        double dTunedStartMargin = SizingMath.startMargin(dTunedLimit);

        Point3dExt ptBase = obj.getEndpoint(0, false);
        Point3dExt ptEnd = obj.getEndpoint(1, false);

        Vector3Ext vecAxis = obj.getAxisVector(false);

        Point3dExt ptFrom = nIndex == 0 ? ptBase : ptEnd;

        Vector3Ext vecEndFrom = nIndex == 0 ? new Vector3Ext(-vecAxis.x, -vecAxis.y, -vecAxis.z) : new Vector3Ext(vecAxis);

        Projector q = new Projector();

        q.setOrigin(ptFrom);

        q.setAxis(vecEndFrom, true);

        double dGross = 0.0;

        boolean bDone = false;

        int nIteration = 0;

        String sIteration = sPass + ST[5] + nIndex;

        if (mixer != null && mixer.log != null)
            mixer.log.addEntryLogged(ST[20], sIteration, true);

        List pAssembly = new ArrayList<>();

        pAssembly.add(ptBase);
        pAssembly.add(ptEnd);

        Stopwatch swLoop = new Stopwatch();

        do
        {
            if (TileBase.shouldStop(mixer))
                return false;

            RenderSettings hl = buildSlices(q, dTunedLimit, lResultGeom,
                    dGross, dTunedStartMargin, nIteration,
                    hitData, hitNodes,
                    bIncludeOthers,
                    nLevels,
                    fSubDirRef, mixer != null ? mixer.log : null, sPass);

            if (hl == null)
                break;

            for (Object sk : hl.entries())
                pAssembly.add(((Blob)sk).getCenter());

            Projector l2 = LineFitter.fit(pAssembly);

            bDone = hl.rows() != hl.columns() - 1;

            q = new Projector(hl.source());

            // re-align along the line fitted through all outline centers
            if (l2 != null && hl.entries() != null && hl.entries().size() > 0)
            {
                Projector q2 = new Projector(l2);

                double dOffset = q2.depthOf(ptFrom);

                q2.setOrigin(VectorMath.offset(q2.getOrigin(), q2.getDirection(), dOffset));

                q = q2;
            }

            dGross += hl.y();

            obj.setEndpoint(nIndex, VectorMath.offset(ptFrom, q.getDirection(), dGross));

            obj.updateFlags();

            if (bUpdate)
            {
                obj.updateIntersection();

                obj.notifyChange(ChangeType.RECALCULATE_SHAPE, false);

                obj.markModified(false);

                if (sFakeKeys != null)
                    break;
            }

            nIteration++;
        }
        while (!bDone);

        long nLapTime = swLoop.elapsed();

        String sLap = sPass + ST[15] + nIndex + ST[56] + CollectionUtil.roundTo(dGross, 2) + ST[70]
                + Log.formatDuration(nLapTime);

        if (dGross != 0.0)
        {
            sLap = sLap + ST[32] + Log.formatDuration((long)((float)nLapTime / (float)dGross)) + ST[60];
        }

        if (mixer != null && mixer.log != null)
            mixer.log.addEntryLogged(ST[20], sLap, true);

        return dGross != 0.0;
    }

    private static RenderSettings buildSlices(@NonNull Projector q, double dTunedDistance, Geometry2 lResultGeom,
                                              double dDepart, double dTunedStartMargin, int nIndex,
                                              List<SceneElement> hitData, List<AbstractStore> hitNodes,
                                              boolean bIncludeOthers,
                                              int nLevels,
                                              Path fSubDirRef, StringListStore oLog, @NonNull String sPass)
    {
        double dSize = SizingMath.stepSize(dTunedDistance);

        String sFakeKeys = RuntimeFlags.getFlag();

        Projector q2 = new Projector(q);

        double dDivisionCount = dSize;

        int nSliceCountMax = (int)(SizingMath.maxReach(dTunedDistance) / dDivisionCount);

        if (nSliceCountMax < Tolerances.minSliceCount)
            nSliceCountMax = Tolerances.minSliceCount;

        int nEffectiveCancelRow = (int)(dTunedStartMargin / dDivisionCount);

        q2.getOrigin();

        List aUmmedList = collectEdges(q2, lResultGeom, dTunedDistance, dDepart,
                dTunedStartMargin, hitData, hitNodes,
                bIncludeOthers,
                nLevels,
                dSize, 1);

        if (CollectionUtil.isEmpty(aUmmedList))
            return null;

        // move point through plane.

        Projector q3 = new Projector(q2);

        q3.setOrigin(VectorMath.offset(q2.getOrigin(), q2.getDirection(), dDepart));

        int nCutRow = findCutIndex(q3, dTunedDistance, nIndex,
                aUmmedList,
                dTunedStartMargin, dDivisionCount, dSize,
                nSliceCountMax,
                Tolerances.cutRatio,
                fSubDirRef, oLog, sPass + "\t");

        if (nCutRow == 0)
            return null;

        int nSelectedRow = nCutRow;

        if (nSelectedRow == -1)
            nSelectedRow = nEffectiveCancelRow - 1;

        double dCutDepth = nSelectedRow * dDivisionCount;

        double dRange = SizingMath.sectionRange(dTunedDistance);
        double dContrastRange = SizingMath.slabThickness(dTunedDistance);

        double dSpanRange = (dTunedStartMargin - dContrastRange - dContrastRange) / 6;

        int nSliceCount = (int)((dCutDepth - dContrastRange) / dSpanRange);

        List aOutlineList = new ArrayList<>();

        for (int i = 0; i < nSliceCount; i++)
        {
            double dDepartView = dSpanRange * i;

            List pPointList = new ArrayList<>();

            List rowBounds = new ArrayList<>();

            // collect the points of this slab in section coordinates
            for (int j = 0; j < aUmmedList.size(); j++)
            {
                Point3dExt pt3 = ((PositionedColor)aUmmedList.get(j)).getPosition();

                double dDepth = q3.depthOf(pt3);

                if (dDepth > dDepartView && dDepth < dDepartView + dContrastRange)
                {
                    pPointList.add(new BasePoint(q3.horizontalOf(pt3), q3.verticalOf(pt3)));

                    rowBounds.add(Integer.valueOf(j));
                }
            }

            Projector qSection = new Projector(q3);

            qSection.setOrigin(VectorMath.offset(q3.getOrigin(), q3.getDirection(), dDepartView));

            String sTag = ST[69] + nIndex + ST[46] + i;

            BlobSet fn = BlobSet.clusterPoints(qSection, dRange, dRange, pPointList, rowBounds,
                    Tolerances.requiredDistance, dTunedDistance, fSubDirRef, sTag, false, null,
                    SizingMath.stepSize(dTunedDistance), SizingMath.minExtent(dTunedDistance),
                    SizingMath.maxExtent(dTunedDistance), Tolerances.outlineTolerance);

            Blob o = fn != null ? fn.findNearest(0.0, 0.0) : null;

            if (o != null)
                aOutlineList.add(o);
        }

        return new RenderSettings(q2, dDepart, dCutDepth, dDivisionCount, nEffectiveCancelRow, nSelectedRow, aOutlineList);
    }

    public static PointHistogram buildSection(Projector q, double dRange, double dContrastRange, List<PositionedColor> pPointList,
                                              String sTag, double dTunedDistance,
                                              double dMinRange4, double dMaxRange4, Point2 ptCenter,
                                              boolean bIncludeOuterContour,
                                              Path fSubDir, double dMinSize2, double dMaxFactor2)
    {
        if (CollectionUtil.isEmpty(pPointList))
            return null;

        double dSize = SizingMath.stepSize(dTunedDistance);

        PointHistogram fn = new PointHistogram(q, sTag, dRange, dContrastRange,
                dSize, dMinSize2,
                pPointList);

        fn.setInverted(bIncludeOuterContour);

        fn.fitBins(dTunedDistance, dMinRange4, dMaxRange4, fSubDir, dMaxFactor2, ptCenter);

        fn.recompute(ptCenter);

        if (fSubDir != null)
        {
            FileUtils2.ensureDir(fSubDir);

            fn.drawChart(fSubDir.resolve(ST[65]).toString(), 0);

            fn.drawChart(fSubDir.resolve(ST[88]).toString(), 1);

            fn.drawAllClusters(fSubDir.resolve(ST[2]).toString(), 0);

            fn.drawAllClusters(fSubDir.resolve(ST[47]).toString(), 1);
        }

        return fn;
    }

    public static Entity3 createLineItem(Point3dExt ptA, Point3dExt ptB, Geometry2 lResultGeom, double dTunedDistance)
    {
        Entity3 nc = new Entity3(null, lResultGeom);

        nc.setAxis(ptA, ptB, dTunedDistance);

        nc.finish();

        return nc;
    }

    public static Entity3 createSpanItem(Point3dExt ptA, Point3dExt ptB, double dTunedDistance,
                                         Geometry2 lResultGeom, AppState aps,
                                         @NonNull Session n,
                                         List<SceneElement> hitData, boolean bIncludeOthers,
                                         int nLevels, Map<DataNode2, DataNode2> mapWallBoxes,
                                         int nTrialCount, Path fTrialsRef, @NonNull String sPass)
    {
        String sFakeKeys = RuntimeFlags.getFlag();

        Vector3Ext vec = VectorMath.between(ptB, ptA);

        Projector q = new Projector();

        q.setAxis(VectorMath.between(ptA, ptB), false);

        q.setOrigin(ptA);

        String sFilter = "";

        String sLog = sPass + ST[16] + nTrialCount + ST[58] + CollectionUtil.join(ptA, " ");

        n.log.addEntryLogged(ST[61], sLog, true);

        Entity3 nc = null;

        if (fastMode)
        {
            // try a few offsets along the span
            double fStartAt = 5.0;
            double fRange = 2.0 * fStartAt;
            int nMax = 5;
            double fStep = fRange / nMax;

            for (int i = 0; i < nMax; i++)
            {
                nc = TrialBuilder.buildTrial(VectorMath.offset(ptA, vec, (-fStartAt + i * fStep) * dTunedDistance), vec,
                        0.7853981633974483, dTunedDistance, n.getNodes(), hitData, lResultGeom, aps, bIncludeOthers,
                        nLevels, fTrialsRef, sFilter, n.settings, n.log, sPass);

                if (nc != null && sFakeKeys == null)
                    return nc;
            }

            return nc;
        }

        Point3dExt ptMoved = VectorMath.offset(ptA, vec, 1.0 * dTunedDistance);

        Normal vcNormal = new Normal(vec);

        vcNormal.normalize();

        List<Projector> aOriginsForAdditional = sweepPointsSingle(vcNormal, ptMoved,
                1.5 * dTunedDistance, 1.5707963267948966, 1, true, true);

        List<Projector> aOriginsUmmed = new ArrayList<>();

        for (Projector q3 : aOriginsForAdditional)
        {
            // skip directions pointing back against the span
            if (VectorMath.dot(q3.getNormal(), vcNormal) < -Tolerances.angleTolerance && sFakeKeys == null)
                continue;

            aOriginsUmmed.add(q3);
        }

        nc = pickBestItem(aOriginsUmmed, lResultGeom, n, hitData, bIncludeOthers, nLevels,
                dTunedDistance, ptA, false, false, sFilter, fTrialsRef, mapWallBoxes,
                n.log, "\t" + sPass);

        return nc;
    }

    // Probes every frame and keeps the section with the most matches.
    private static Entity3 pickBestItem(List<Projector> aaProbeMatrix, Geometry2 lResultGeom,
                                        @NonNull Session n, List<SceneElement> hitData, boolean bIncludeOthers,
                                        int nLevels, double dTunedDistance,
                                        @NonNull Point3dExt ptCenter, boolean bUseCenter, boolean bKeepDirection,
                                        String sFilter, Path fTrialsRef, Map<DataNode2, DataNode2> mapWallBoxes,
                                        StringListStore oLog, @NonNull String sPass)
    {
        List<AbstractStore> hitNodes = n.getNodes();

        String sFakeKeys = RuntimeFlags.getFlag();

        int nPassCountThreshold = Tolerances.minPassCount;

        double dSize = SizingMath.stepSize(dTunedDistance);

        double dGapStartSize = SizingMath.gapSize(dTunedDistance);

        double dRefZoneSize = SizingMath.sectionRange(dTunedDistance);

        Path fSubDirRef = fTrialsRef != null ?
                fTrialsRef.resolve(sFilter + ST[12]) :
                null;

        if (fSubDirRef != null)
            FileUtils2.ensureDir(fSubDirRef);

        FileUtils2.cleanDir(fSubDirRef, false);

        PointHistogram bestHistogram = null;

        int nLineIndex = -1;

        for (Projector cfg : aaProbeMatrix)
        {
            if (n.isCancelled())
                return null;

            nLineIndex++;

            Normal vcDir;

            if (bKeepDirection && sFakeKeys == null)
            {
                vcDir = cfg.getNormal();
            }
            else
            {
                // face the probe towards the center point
                double dCaliper = VectorMath.dot(VectorMath.subtract(ptCenter, cfg.getOriginFloat()), cfg.getNormal());

                vcDir = new Normal(cfg.getNormal());

                if (dCaliper < 0.0)
                    vcDir.negate();
            }

            String sTrialDirName = ST[29] + nLineIndex + "" + CollectionUtil.join(cfg.getNormal(), "");

            Path fSubDirOne = fSubDirRef != null ?
                    fSubDirRef.resolve(sTrialDirName) : null;

            Projector q = new Projector();

            q.setNormal(vcDir, true);

            q.setOriginFloat(cfg.getOriginFloat());

            Handles na1 = Handles.create(q, lResultGeom, dRefZoneSize / 2.0, dRefZoneSize / 2.0, dGapStartSize / 2.0);

            List eMesh = new ArrayList<>();

            eMesh.add(new IsolationNode(na1));

            List aEdgesList = SegmentTracer.collectResultsTimed(eMesh,
                    hitNodes,
                    hitData,
                    lResultGeom,
                    bIncludeOthers,
                    nLevels,
                    null, 0, AttributedVertex::new, mapWallBoxes, dSize,
                    1);

            if (n.isCancelled())
                return null;

            if (fSubDirOne != null)
                CollectionUtil.prepareSubdir(fSubDirOne, sTrialDirName, true);

            PointHistogram fn = tryBuildSection(q, aEdgesList, dTunedDistance, bUseCenter ? ptCenter : null,
                    bKeepDirection, fSubDirOne, sTrialDirName);

            if (fn == null && sFakeKeys == null)
                continue;

            Pair pair = fn.getExtent();
            List aMatches = fn.getResult();

            if (pair == null || aMatches == null)
                continue;

            VectorMath.between(((Point3dExt[])pair.getKey())[0], ((Point3dExt[])pair.getKey())[1]);

            if (bestHistogram == null || aMatches.size() > bestHistogram.getResult().size())
                bestHistogram = fn;

            if (bestHistogram.getResult().size() >= nPassCountThreshold && sFakeKeys == null)
                break;
        }

        if (bestHistogram != null && bestHistogram.getExtent() != null && bestHistogram.getResult().size() >= nPassCountThreshold)
        {
            String sLog = sPass + ST[11] + bestHistogram.getResult().size() + ST[68];

            if (oLog != null)
                oLog.addEntryLogged(ST[20], sLog, true);

            Point3dExt[] aLine = bestHistogram.getExtent().getKey();

            return createLineItem(aLine[0], aLine[1], lResultGeom,
                    dTunedDistance > 0.0 ? dTunedDistance : bestHistogram.getExtent().getValue().doubleValue());
        }

        return null;
    }

    // Fits a plane at the point and returns its frame with the bounding box of the nearby outline.
    private static Pair<Projector, OrientedBoundingBox> traceOutline(@NonNull Point3dExt pt, Geometry2 lResultGeom,
                                                                     List<PositionedColor> aPoints,
                                                                     double dTunedDistance,
                                                                     Path fSubDirRef)
    {
        double dPadPixel = 0.02 * dTunedDistance;

        String sFakeKeys = RuntimeFlags.getFlag();

        PlaneFit rv = PlaneFit.fitFromSamples(pt, lResultGeom, 100, dTunedDistance, aPoints);

        if (rv != null && rv.normal != null)
        {
            Projector q = new Projector();

            q.setOrigin(pt);

            q.setAxis(rv.normal, false);

            double dBiasHorz = 0.0;
            double dBiasVert = 0.0;

            List aFaceList = new ArrayList<>();

            for (PositionedColor ppc : aPoints)
            {
                if (Math.abs(q.depthAt(ppc.getX(), ppc.getY(), ppc.getZ())) > dPadPixel && sFakeKeys == null)
                    continue;

                double hx = q.horizontalAt(ppc.getX(), ppc.getY(), ppc.getZ());
                double vy = q.verticalAt(ppc.getX(), ppc.getY(), ppc.getZ());

                aFaceList.add(new Point22(hx, vy));

                if (Math.abs(hx) > dBiasHorz)
                    dBiasHorz = Math.abs(hx);

                if (Math.abs(vy) > dBiasVert)
                    dBiasVert = Math.abs(vy);
            }

            double dSizeHorizontal = 2.0 * dBiasHorz;
            double dSizeVertical = 2.0 * dBiasVert;

            // --- raster around the points with a two-cell margin ---

            Point3 ptOrigin = new Point3(-(float)dBiasHorz - 2.0F * (float)dTunedDistance,
                                         -(float)dBiasVert - 2.0F * (float)dTunedDistance);

            int nRows = (int)Math.ceil(dSizeHorizontal / dTunedDistance) + 3;
            int nColumns = (int)Math.ceil(dSizeVertical / dTunedDistance) + 3;

            Raster fn = new Raster(ptOrigin, nRows, nColumns, dTunedDistance, false);

            fn.addPoints(aFaceList, 1, null, false, true);

            fn.build();

            // obtain index at zero position.

            Point2iExt exy = fn.cellOf(0.0, 0.0);

            List eOuterQuad = fn.neighborhood(exy.x, exy.y, 1, 1);

            if (CollectionUtil.isEmpty(eOuterQuad))
            {
                Log.logger.debug(ST[78]);

                return null;
            }

            List pUmmedList = new ArrayList<>();

            for (Object cellKey : eOuterQuad)
            {
                List aLevelList = (List)fn.getBuckets().get((Integer)cellKey);

                if (CollectionUtil.isEmpty(aLevelList) && sFakeKeys == null)
                    continue;

                for (Object bucket : aLevelList)
                {
                    List aLevel = ((ColorBucket)bucket).getValues();

                    if (CollectionUtil.isEmpty(aLevel) && sFakeKeys == null)
                        continue;

                    for (Object nPoint : aLevel)
                        pUmmedList.add((Point22)aFaceList.get(((Integer)nPoint).intValue()));
                }
            }

            if (CollectionUtil.isEmpty(pUmmedList))
            {
                Log.logger.debug(ST[33]);

                return null;
            }

            OrientedBoundingBox dx = new OrientedBoundingBox(pUmmedList);

            if (fSubDirRef != null)
            {
                int nSurfaceSize = fn.getWidth();
                int nHeight = fn.getHeight();

                BufferedImage bi = fn.render(fn.getBuckets(), nSurfaceSize, nHeight, 50);

                BufferedImage biScaled = new BufferedImage(nSurfaceSize, nHeight, bi.getType());

                Graphics2D g = biScaled.createGraphics();

                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

                g.drawImage(bi, 0, 0, nSurfaceSize, nHeight, null);

                // draw both axes of the box (image y grows downwards)

                Point22 ptA = dx.getMajorStart();
                Point22 ptB = dx.getMajorEnd();

                Point2iExt ptUmmedA = fn.cellOf(ptA.x, ptA.y);
                Point2iExt ptUmmedB = fn.cellOf(ptB.x, ptB.y);

                Point22 ptImageA = new Point22(ptUmmedA.x, nHeight - 1 - ptUmmedA.y);
                Point22 ptImageB = new Point22(ptUmmedB.x, nHeight - 1 - ptUmmedB.y);

                Point22 ptEastA = dx.getMinorStart();
                Point22 ptEastB = dx.getMinorEnd();

                Point2iExt ptEastUmmedA = fn.cellOf(ptEastA.x, ptEastA.y);
                Point2iExt ptEastUmmedB = fn.cellOf(ptEastB.x, ptEastB.y);

                Point22 ptImageEastA = new Point22(ptEastUmmedA.x, nHeight - 1 - ptEastUmmedA.y);
                Point22 ptImageEastB = new Point22(ptEastUmmedB.x, nHeight - 1 - ptEastUmmedB.y);

                GeometryUtil.drawSegment(g, ptImageA, ptImageB, Color.GREEN, null, null);
                GeometryUtil.drawSegment(g, ptImageEastA, ptImageEastB, Color.RED, null, null);

                g.dispose();

                String sRealExt = String.format(ST[49], Double.valueOf(dTunedDistance * 1000.0));

                ColorConverter.writeImage(biScaled, fSubDirRef.resolve(ST[6] + sRealExt + ImageFormat.JPG.getExtension()), ImageFormat.JPG);
            }

            return new Pair(q, dx);
        }

        Log.logger.debug(ST[54]);

        return null;
    }

    private static List<PositionedColor> collectEdges(Projector q, Geometry2 lResultGeom, double dTunedDistance, double dDepart,
                                                      double dTunedStartMargin, List<SceneElement> hitData, List<AbstractStore> hitNodes,
                                                      boolean bIncludeOthers,
                                                      int nLevels, double fPreferredTolerance,
                                                      int nContentLevel)
    {
        double dLineWidth = dTunedDistance * Tolerances.lineWidthFactor;

        Point3dExt pt = VectorMath.offset(new Point3dExt(q.getOrigin()), q.getDirection(), dDepart);
        Point3dExt ptTo = VectorMath.offset(pt, q.getDirection(), dTunedStartMargin);

        // a probe item along the search window
        Entity3 nc = new Entity3(null, lResultGeom);

        nc.setAxis(pt, ptTo, dLineWidth);

        nc.finish();

        List eMesh = new ArrayList<>();

        eMesh.add(new IsolationNode(nc));

        return SegmentTracer.collectResultsTimed(eMesh, hitNodes, hitData, lResultGeom,
                bIncludeOthers,
                nLevels,
                null, 0, AttributedVertex::new, null, fPreferredTolerance,
                nContentLevel);
    }

    // Returns the row where the item ends along the frame axis, 0 if none, or -1 if the whole window matches.
    private static int findCutIndex(@NonNull Projector q, double dTunedDistance, int nIndex,
                                    @NonNull List<PositionedColor> aCollectedFaceList,
                                    double dTunedStartMargin, double dDivisionCount, double dSize,
                                    int nWindow, double fCutRatio,
                                    Path fSubDirRef, StringListStore oLog, @NonNull String sPass)
    {
        Stopwatch sw = new Stopwatch();

        double dSliceOffering = fCutRatio * dTunedDistance;

        String sFakeKeys = RuntimeFlags.getFlag();

        int nRows = (int)(dTunedStartMargin / dDivisionCount);

        Histogram fnHard = new Histogram(nRows, dDivisionCount, 0.0);
        Histogram fnSoft = new Histogram(nRows, dDivisionCount, 0.0);

        for (PositionedColor ppc : aCollectedFaceList)
        {
            Point3dExt pt = ppc.getPosition();

            double hx = q.horizontalOf(pt);
            double vy = q.verticalOf(pt);

            double dRuntime = q.depthOf(pt);

            // distance from the expected surface
            double dChords2Center = Math.sqrt(hx * hx + vy * vy) - dTunedDistance;

            if (dChords2Center < -dSliceOffering)
            {
                fnHard.add(dRuntime);

                if (sFakeKeys == null)
                    continue;
            }

            if (dChords2Center < dSliceOffering)
                fnSoft.add(dRuntime);
        }

        if (oLog != null)
            oLog.addEntryLogged(ST[20], sPass + ST[22] + nIndex + ST[48] + Log.formatDuration(sw.elapsed()), true);

        int nRow_detected = -1;

        double dAreaThreshold = nWindow * SizingMath.areaThreshold(dTunedDistance, dDivisionCount);
        double dDensityThreshold = SizingMath.densityThreshold(dTunedDistance, dDivisionCount);

        if (oLog != null)
        {
            oLog.addEntryLogged(ST[20], ST[64] + dTunedDistance + ST[27] + dDivisionCount, true);
            oLog.addEntryLogged(ST[20], ST[44] + dAreaThreshold + ST[7] + dDensityThreshold, true);
            oLog.addEntryLogged(ST[20], ST[66] + nWindow, true);
        }

        int nCounterEmpty = 0;
        int nFirstEmpty = -1;

        int nLoopsSpared = nRows - nWindow;

        Stopwatch swScan = new Stopwatch();

        for (int nSliceIndex = 0; nSliceIndex < nLoopsSpared; nSliceIndex++)
        {
            int nAreaSoft = 0;
            int nPointCountAggregated = 0;
            int nLastHardRow = -1;

            for (int j = 0; j < nWindow; j++)
            {
                if (nSliceIndex + j < fnSoft.getBinCount())
                    nAreaSoft += fnSoft.countAt(nSliceIndex + j);

                if (nSliceIndex + j < fnHard.getBinCount())
                {
                    int nPointCount = fnHard.countAt(nSliceIndex + j);

                    nPointCountAggregated += nPointCount;

                    if (nPointCount > 0)
                        nLastHardRow = nSliceIndex + j;
                }
            }

            if (nAreaSoft < dAreaThreshold)
            {
                if (nFirstEmpty == -1)
                    nFirstEmpty = nSliceIndex;

                nCounterEmpty++;
            }

            // an obstacle inside the surface
            if (nPointCountAggregated > dDensityThreshold)
            {
                String sLog = sPass + ST[28] + nIndex + ST[1] + nSliceIndex + ST[53] + nPointCountAggregated
                        + ST[75] + dDensityThreshold + "";

                if (oLog != null)
                    oLog.addEntryLogged(ST[20], sLog, true);

                nRow_detected = Math.max(nLastHardRow > -1 ? (nLastHardRow + nSliceIndex - 1) / 2 : nSliceIndex - 1, 0);

                if (sFakeKeys == null)
                    break;
            }

            if (nCounterEmpty == nWindow)
            {
                String sLog = sPass + ST[28] + nIndex + ST[45] + nSliceIndex + ST[80] + nAreaSoft
                        + ST[17] + dAreaThreshold + "";

                if (oLog != null)
                    oLog.addEntryLogged(ST[20], sLog, true);

                nRow_detected = Math.max(nFirstEmpty - 1, 0);

                if (sFakeKeys == null)
                    break;
            }

            if (nSliceIndex == nLoopsSpared - 1 && nFirstEmpty != -1)
            {
                nRow_detected = Math.max(nFirstEmpty - 1, 0);

                if (sFakeKeys == null)
                    break;
            }
        }

        if (oLog != null)
            oLog.addEntryLogged(ST[20], sPass + ST[28] + nIndex + ST[59] + ST[31] + nRow_detected + "" + ST[3]
                    + Log.formatDuration(swScan.elapsed()), true);

        if (fSubDirRef != null)
        {
            int nHeight = Math.max(fnHard.getMaxCount(), fnSoft.getMaxCount());

            fnHard.saveChartSized(nRows, nHeight, fSubDirRef.resolve(ST[63] + nIndex + "" + CollectionUtil.join(q.getNormal(), "")).toString(),
                    List.of(Integer.valueOf(nRow_detected)));

            fnSoft.saveChartSized(nRows, nHeight, fSubDirRef.resolve(ST[51] + nIndex + "" + CollectionUtil.join(q.getNormal(), "")).toString(),
                    List.of(Integer.valueOf(nRow_detected)));
        }

        return nRow_detected;
    }

    // Builds sections for every step size in parallel and keeps the one with the most matches.
    private static PointHistogram tryBuildSection(Projector q, List<PositionedColor> aCollectedFaceList,
                                                  double dSectionOffering, Point2 ptCenter, boolean bIncludeOthers,
                                                  Path fSubDirRef, String sPass)
    {
        String sFakeKeys = RuntimeFlags.getFlag();

        if (fSubDirRef != null)
            CollectionUtil.prepareSubdir(fSubDirRef, sPass, true);

        if (CollectionUtil.isEmpty(aCollectedFaceList))
            return null;

        Point3dExt ptOrigin = new Point3dExt(q.getOrigin());
        Vector3Ext vDir = new Vector3Ext(q.getDirection());

        Projector q2 = new Projector();

        q2.setOrigin(ptOrigin);
        q2.setAxis(vDir, false);

        double dRange = SizingMath.sectionRange(dSectionOffering);
        double dMinExtent = SizingMath.minExtent(dSectionOffering);
        double dMaxExtent = SizingMath.maxExtent(dSectionOffering);

        double[] aSteps;

        if (dSectionOffering == -1.0)
            aSteps = SizingMath.defaultSteps();
        else
            aSteps = new double[] { SizingMath.slabThickness(dSectionOffering) };

        Map fnImages = new HashMap<>();
        Map fnImagesDone = new HashMap<>();

        for (int i = 0; i < aSteps.length; i++)
            fnImagesDone.put(i, new AtomicBoolean(false));

        for (int i = 0; i < aSteps.length; i++)
        {
            new SliceBuildTask(null, fSubDirRef, aSteps[i], q2, dRange, aCollectedFaceList,
                    sPass, dSectionOffering, dMinExtent, dMaxExtent, ptCenter, bIncludeOthers,
                    fnImagesDone, i, fnImages).execute();
        }

        // wait for all tasks
        boolean bAllDone = false;

        while (!bAllDone)
        {
            try
            {
                Thread.sleep(10L);
            }
            catch (InterruptedException ex)
            {
                Log.logger.error(ST[90]);

                Log.logger.error(Log.stackTraceOf(ex));
            }

            int nPending = 0;

            for (Object lDone : fnImagesDone.values())
            {
                if (!((AtomicBoolean)lDone).get())
                    nPending++;
            }

            if (nPending == 0)
                bAllDone = true;
        }

        PointHistogram bestFn = null;

        for (int i = 0; i < aSteps.length; i++)
        {
            PointHistogram fn = (PointHistogram)fnImages.get(i);

            if (fn == null || fn.getResult() == null && sFakeKeys == null)
                continue;

            if (bestFn == null || fn.getResult().size() > bestFn.getResult().size())
                bestFn = fn;
        }

        if (bestFn == null || bestFn.getExtent() == null)
            return null;

        Point3dExt ptA = bestFn.getExtent().getKey()[0];
        Point3dExt ptB = bestFn.getExtent().getKey()[1];

        return (ptA != null && ptB != null ? VectorMath.between(ptA, ptB) : null) != null ? bestFn : null;
    }

    private static List<Projector> collectDirections(Point3dExt pt, Geometry2 lResultGeom, double dTunedDistance,
                                                     Vector3Ext vecHint, Geometry2 lHintGeom, double dStep,
                                                     List<AbstractStore> hitNodes, List<SceneElement> hitData,
                                                     boolean bIncludeOthers, int nLevels,
                                                     Map<DataNode2, DataNode2> mapWallBoxes, Path fSubDirRef)
    {
        String sFakeKeys = RuntimeFlags.getFlag();

        List<Projector> aResult = new ArrayList<>();
        List<Normal> aNormals = new ArrayList<>();

        // a given direction is used as is
        if (vecHint != null)
        {
            Vector3Ext vLocal = SpaceTransform.convert(vecHint, lHintGeom, lResultGeom);

            Vector3Ext vDir = new Vector3Ext(vLocal);

            vDir.normalize();

            Normal f = new Normal(vDir);

            Projector q = new Projector();

            q.setOrigin(pt);
            q.setNormal(f, true);

            aResult.add(q);

            if (sFakeKeys == null)
                return aResult;
        }

        double dCos = Math.cos(VectorMath.toRadians(2.0F));

        List<Vector3Ext> aPlaneNormals = findPlaneNormals(dTunedDistance, pt, lResultGeom,
                SegmentTracer.traceLine(pt, lResultGeom, SizingMath.searchRadius(dTunedDistance), null, hitNodes, hitData,
                        bIncludeOthers, nLevels, AttributedVertex::new, 2, mapWallBoxes), dCos, fSubDirRef);

        if (!CollectionUtil.isEmpty(aPlaneNormals))
        {
            for (Vector3Ext vNormal : aPlaneNormals)
            {
                Normal f = vNormal != null ? new Normal(vNormal) : null;

                if (f == null && sFakeKeys == null)
                    continue;

                f.normalize();

                aNormals.add(f);
            }
        }

        aResult = sweepPoints(aNormals, pt, 0.0, dStep, 2, true, false);

        return aResult;
    }

    // Collects distinct plane normals found at several probe scales.
    public static List<Vector3Ext> findPlaneNormals(double dTunedDistance, @NonNull Point3dExt pt, Geometry2 lResultGeom,
                                                    List<PositionedColor> aPoints, double dCosTolerance, Path fSubDirRef)
    {
        String sFakeKeys = RuntimeFlags.getFlag();

        if (CollectionUtil.isEmpty(aPoints))
            return null;

        double[] aScales = SizingMath.probeScales(dTunedDistance);

        List<Vector3Ext> aResult = new ArrayList<>();

        for (double dScale : aScales)
        {
            Pair pair = traceOutline(pt, lResultGeom, aPoints, 2.0 * dScale, fSubDirRef);

            Projector q = pair != null ? (Projector)pair.getKey() : null;
            OrientedBoundingBox box = pair != null ? (OrientedBoundingBox)pair.getValue() : null;

            if (q != null && (box != null || sFakeKeys != null))
            {
                Point2f ptCenter = box.getCenter();

                Vector3Ext vNormal = q.toWorldDirection(ptCenter.x, ptCenter.y, 0.0);

                boolean bDuplicate = false;

                for (Vector3Ext vKnown : aResult)
                {
                    if (!VectorMath.isParallel(vNormal, vKnown, dCosTolerance, true))
                        continue;

                    bDuplicate = true;

                    if (sFakeKeys == null)
                        break;
                }

                if (!bDuplicate)
                    aResult.add(vNormal);
            }
        }

        return aResult;
    }

    public static Entity3 buildFromEdge(@NonNull Session n, List<SceneElement> hitData, boolean bIncludeOthers, int nLevels,
                                        Geometry2 lResultGeom, double dEdgeTolerance, double dTunedDistance, boolean bPartial,
                                        Map<DataNode2, DataNode2> mapWallBoxes, @NonNull String sPass)
    {
        Point3dExt ptFrom = n.getStartPoint(lResultGeom);

        if (ptFrom == null)
        {
            String sLog = sPass + ST[23];

            n.log.addEntryLogged(ST[20], sLog, true);

            LevelDescriptor.start(n.workItem, Phase.DETECT, State.DONE_FAIL, null, sLog);

            return null;
        }

        n.log.addEntryLogged(ST[20], sPass + ST[8], true);

        if (n.direction != null)
            n.log.addEntryLogged(ST[20], sPass + ST[36] + CollectionUtil.join(n.direction, " "), true);

        if (n.startHint != null)
            n.log.addEntryLogged(ST[20], sPass + ST[52] + CollectionUtil.join(n.startHint, " "), true);

        if (n.endHint != null)
            n.log.addEntryLogged(ST[20], sPass + ST[55] + CollectionUtil.join(n.endHint, " "), true);

        List<Projector> aOrigins = collectDirections(ptFrom, lResultGeom, dTunedDistance, n.direction, n.directionSpace,
                0.5235987755982988, n.getNodes(), hitData, bIncludeOthers, nLevels, mapWallBoxes, n.outputDir);

        n.log.addEntryLogged(ST[20], sPass + ST[87], true);

        Entity3 nc = pickBestItem(aOrigins, lResultGeom, n, hitData, bIncludeOthers, nLevels, dTunedDistance, ptFrom,
                true, true, ST[26], n.outputDir, mapWallBoxes, n.log, "\t" + sPass);

        if (nc == null)
        {
            String sLog = sPass + ST[14];

            n.log.addEntryLogged(ST[20], sLog, true);

            LevelDescriptor.start(n.workItem, Phase.DETECT, State.DONE_FAIL, null, sLog);

            return null;
        }

        String sStatus = sPass + ST[72] + CollectionUtil.join(nc.getTags(false), " ") + ST[62]
                + CollectionUtil.formatFloat(nc.getWidth(false));

        n.log.addEntryLogged(ST[20], sStatus, true);

        return nc;
    }

    @Deprecated
    public static boolean extendBothEnds(Entity3 nc, ScanResult is, ScanSettings s, boolean bUpdate,
                                         Map<DataNode2, DataNode2> mapWallBoxes, int nLevels, TileBase mixer, @NonNull String sPass)
    {
        if (is != null && is.getSource() != null && is.getSource().getStore() != null)
        {
            List hitNodes = new ArrayList<>();

            hitNodes.add(is.getSource().getStore());

            List hitData = is.getElements();

            boolean bFirst = extendItem(0, nc, hitData, hitNodes, s, false, 0, bUpdate, null, mixer, sPass);
            boolean bSecond = extendItem(1, nc, hitData, hitNodes, s, false, 0, bUpdate, null, mixer, sPass);

            return bFirst || bSecond;
        }

        return false;
    }

    @Deprecated
    private static FitBoxResult fitBox(List<PositionedColor> aCollectedFaceList, Vector3Ext zAxisDirection,
                                       double dMaxCaliper, double dMinDepth, FitBoxResult pResultMemory)
    {
        if (CollectionUtil.isEmpty(aCollectedFaceList))
            return null;

        if (zAxisDirection == null || zAxisDirection.lengthSquared() == 0.0)
            return null;

        Vector3Ext vAxisSafe = new Vector3Ext(zAxisDirection);

        vAxisSafe.normalize();

        Projector q = new Projector();

        q.setAxis(vAxisSafe, false);

        BoundingBox2 dx = new BoundingBox2(q);

        dx.addAll(aCollectedFaceList);

        double rx = dx.getSizeX();
        double ry = dx.getSizeY();

        if (dx.getSizeZ() < dMinDepth)
            return null;

        double dSizeMax = 0.5 * Math.max(rx, ry);

        double dSnakeMin = dx.getMin().x;
        double dCaliperMin = dx.getMin().y;
        double dRuntimeMin = dx.getMin().z;

        double dRuntimeMax = dx.getMax().z;

        Point3dExt ptBase = q.toWorld(dSnakeMin + dSizeMax, dCaliperMin + dSizeMax, dRuntimeMin);
        Point3dExt ptEnd = q.toWorld(dSnakeMin + dSizeMax, dCaliperMin + dSizeMax, dRuntimeMax);

        Fit2 cutoffMax = pResultMemory != null ? pResultMemory.fit : null;

        Fit2 kiRuntime = LineMath.fitLine(ptBase, ptEnd, dSizeMax, aCollectedFaceList, false);

        if (kiRuntime != null && !(kiRuntime.error() > Tolerances.maxFitError) && !(kiRuntime.params()[4] > dMaxCaliper))
        {
            if (cutoffMax != null && kiRuntime.error() > cutoffMax.error())
                return null;

            FitBoxResult pResult = new FitBoxResult();

            pResult.fit = kiRuntime;

            pResult.start = ptBase;
            pResult.end = ptEnd;

            return pResult;
        }

        return null;
    }

    @Deprecated
    private static FitBoxResult fitBoxAlong(List<PositionedColor> aCollectedFaceList, BoundingBox2 dx,
                                            Point3dExt ptA, Point3dExt ptB,
                                            double dEdgeWidth, double dMinCaliper,
                                            double dMaxCaliper, double dMinDepth,
                                            FitBoxResult pResultMemory)
    {
        String sFakeKeys = RuntimeFlags.getFlag();

        if (CollectionUtil.isEmpty(aCollectedFaceList))
            return null;

        FitBoxResult pResult = null;

        Fit2 kiMemory = pResultMemory != null ? pResultMemory.fit : null;

        FitBoxResult pMeasured = pResultMemory;

        if (ptA == null || ptB == null || dEdgeWidth == 0.0)
        {
            for (Object vAxis : Directions.CANDIDATES)
            {
                FitBoxResult pFit = fitBox(aCollectedFaceList, (Vector3Ext)vAxis, dMaxCaliper, dMinDepth, pMeasured);

                if (pFit != null)
                    pMeasured = pFit;
            }

            return pResult;
        }

        Fit2 kiBase = LineMath.fitLine(ptA, ptB, dEdgeWidth, aCollectedFaceList, false);

        if (kiBase != null && kiBase.error() < Tolerances.maxFitError && kiBase.params()[4] < dMaxCaliper
                && kiBase.params()[4] > dMinCaliper && (kiMemory == null || kiBase.error() < kiMemory.error()))
        {
            Vector3Ext vcAB = VectorMath.between(ptA, ptB);

            Vector3Ext vAxisSafe = LineMath.axisOf(kiBase.params());

            if (VectorMath.dot(vAxisSafe, vcAB) < 0.0)
                vAxisSafe.negate();

            // extent of the box corners along the fitted axis
            double dSnakeMin = Double.POSITIVE_INFINITY;
            double dSnakeMax = Double.NEGATIVE_INFINITY;

            for (Point3fExt ppt : dx.getCorners(false))
            {
                double h = VectorMath.dotComponents(ppt.x, ppt.y, ppt.z, vAxisSafe.x, vAxisSafe.y, vAxisSafe.z);

                if (h < dSnakeMin)
                    dSnakeMin = h;

                if (h > dSnakeMax)
                    dSnakeMax = h;
            }

            double dSize4 = dSnakeMax - dSnakeMin;

            Point3dExt cMin = VectorMath.midpoint(ptA, ptB);

            Point3dExt ptStart = VectorMath.offset(cMin, vAxisSafe, -0.5 * dSize4);
            Point3dExt ptEnd = VectorMath.offset(cMin, vAxisSafe, 0.5 * dSize4);

            pResult = new FitBoxResult();

            pResult.fit = kiBase;

            pResult.start = ptStart;
            pResult.end = ptEnd;

            return pResult;
        }

        return pResult;
    }

    // Walks the grid from the start point and refits the box as points accumulate.
    @Deprecated
    public static ResultMap optimizeCover(@NonNull Session n, @NonNull List<PositionedColor> aCollectedFaceList,
                                          Point3dExt ptStart, Geometry2 lResultGeom, double dMinDepth,
                                          Point3dExt ptMax, Point3dExt ptMax2, double dMaxLen,
                                          @NonNull String sPass)
    {
        double dLayerHeight = 0.009999999776482582;

        double dNudgeDistance = 10.0 * dLayerHeight;

        String sFakeKeys = RuntimeFlags.getFlag();

        VoxelGrid qStart = new VoxelGrid(100, dLayerHeight, aCollectedFaceList, lResultGeom);

        Cell lQuadWalker = qStart.findNearestCell(ptStart.x, ptStart.y, ptStart.z, dNudgeDistance);

        if (lQuadWalker == null)
        {
            Log.logger.debug(sPass + ST[81]);

            return null;
        }

        Walker lock = new Walker(qStart, lQuadWalker);

        FitBoxResult pFitBoxResult = new FitBoxResult();

        Point3dExt minT = null;
        Point3dExt maxT = null;

        Fit2 kiFirst = null;
        Fit2 kiBest = null;

        int nFirstPass = 0;
        int nCollected = 0;

        boolean bStop = false;
        boolean bDone = false;

        BoundingBox2 dx = new BoundingBox2();

        List aCache = new ArrayList<>();
        List aBatch = new ArrayList<>();
        List aVisited = new ArrayList<>();

        Point3dExt ptHintA = ptMax != null ? new Point3dExt(ptMax) : null;
        Point3dExt ptHintB = ptMax2 != null ? new Point3dExt(ptMax2) : null;

        double dCaliper = dMaxLen;

        int nPass = 0;

        while (!bDone)
        {
            if (n.isCancelled())
                return null;

            List aCells = lock.expand(Tolerances.walkStep);

            if (lock.isExhausted())
            {
                bDone = true;

                if (sFakeKeys == null)
                    break;
            }

            if (aCells != null)
            {
                aVisited.addAll(aCells);

                for (Object cell : aCells)
                {
                    List aPoints = ((Cell)cell).getPoints();

                    if (aPoints != null)
                        aBatch.addAll(aPoints);
                }
            }

            int nTotal = nCollected + aBatch.size();

            // refit once enough new points were collected
            if (nTotal > nCollected + Tolerances.batchSize)
            {
                nCollected = nTotal;

                aCache.addAll(aBatch);

                dx.addAll(aBatch);

                aBatch.clear();

                nPass++;

                FitBoxResult pFit = fitBoxAlong(aCache, dx, ptHintA, ptHintB, dCaliper, n.settings.getMinSize(),
                        n.settings.getMaxSize(), dMinDepth, pFitBoxResult);

                if (pFit == null && sFakeKeys == null)
                    continue;

                Fit2 kiRuntime = pFit.fit;

                minT = pFit.start;
                maxT = pFit.end;

                pFitBoxResult = pFit;

                boolean bLimit = false;

                best:
                {
                    if (kiFirst == null)
                    {
                        kiFirst = kiRuntime;
                        kiBest = kiFirst;
                        nFirstPass = nPass;

                        if (sFakeKeys == null)
                            break best;
                    }

                    if (kiRuntime.error() < kiBest.error())
                        kiBest = kiRuntime;
                }

                ptHintA = minT;
                ptHintB = maxT;

                dCaliper = (float)kiRuntime.params()[4];

                if (nPass > nFirstPass + Tolerances.maxStallIterations || nPass >= Tolerances.maxIterations)
                    bLimit = true;

                if (bLimit)
                {
                    bStop = true;
                    bDone = true;

                    if (sFakeKeys == null)
                        break;
                }
            }

            if (!bStop && nPass <= Tolerances.maxIterations)
                continue;

            bDone = true;

            if (sFakeKeys == null)
                break;
        }

        ResultMap fq = new ResultMap();

        fq.put(ST[71], kiBest);
        fq.put(ST[40], qStart);
        fq.put(ST[21], minT);
        fq.put(ST[10], maxT);
        fq.put(ST[86], Double.valueOf(dCaliper));

        return fq;
    }
}
