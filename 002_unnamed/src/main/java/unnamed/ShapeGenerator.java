package unnamed;

import geometry.Point2iExt;
import unnamed.Point2;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Tuple;
import geometry.Tuple3;
import geometry.Vector2dExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import annotations.NonNull;
import annotations.Nullable2;

import app.layer.FilterLayer;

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

public class ShapeGenerator {
    public static final boolean verboseLog = false;
    public static final boolean traceEnabled = true;
    public static final boolean strictMode = false;
    public static boolean useSphereSampling;
    public static boolean fallbackEnabled;
    public static final double TOLERANCE_FINE = 0.08;
    public static final double TOLERANCE_COARSE = 0.20;
    public static final double SPACING_FINE = 0.08;
    public static final double SPACING_COARSE = 0.20;
    private static final String[] STRINGS;

    // Decodes the packed string table in two blocks with different keys.
    static {
        String[] decoded = new String[91];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 27;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    case 4:
                        mask = 38;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            key = 21;
            lastBlock = true;
        }
        STRINGS = decoded;
        useSphereSampling = false;
        fallbackEnabled = false;
    }

    public static String runJob(RenderJob job, int slot, Map<TileNode, TileNode> tileRegistry) {
        List<AbstractSettingsStore> activeTileBindings = job.layers;
        Point3dExt startPoint = job.imageData;
        Material3 initialMaterialHint = job.sourceType;
        boolean fastPreview = job.previewMode;
        int renderQuality = job.quality;
        Path outputDirectory = job.outputPath;
        Object rawPayload = job.payload;
        Layer2 materialLabel = job.workspace;
        boolean enableDebugVisuals = Settings4.debugVisuals;
        double geometrySamplingStep = Settings4.samplingStep;
        double workingAxisOffset = Settings4.axisOffset;
        Dimensions sessionState = new Dimensions(job, enableDebugVisuals, geometrySamplingStep, workingAxisOffset);
        sessionState.setStart(startPoint, initialMaterialHint);
        sessionState.setLayers(activeTileBindings);
        sessionState.outputDir = outputDirectory;
        sessionState.pendingResult = null;
        sessionState.running = true;

        String resultToken = STRINGS[1] + slot;
        sessionState.existingBeam = null;
        sessionState.pendingResult = null;
        sessionState.extendEnds = false;
        sessionState.convertToPlate = false;
        boolean notifyMaterial = true;

        assert rawPayload instanceof ShapeSpec : STRINGS[19];
        ShapeSpec shapeSpecification = rawPayload instanceof ShapeSpec ? (ShapeSpec) rawPayload : null;

        if (shapeSpecification != null) {
            sessionState.extendEnds = shapeSpecification.extendEnds;
            sessionState.convertToPlate = shapeSpecification.convertToPlate;
            if (sessionState.convertToPlate) {
                sessionState.extendEnds = true;
            }

            if (enableDebugVisuals) {
                sessionState.pathOptions.set(enableDebugVisuals, geometrySamplingStep, workingAxisOffset);
            }

            if (shapeSpecification.baseAxis != null) {
                sessionState.baseAxis = shapeSpecification.baseAxis;
                sessionState.baseMaterial = shapeSpecification.baseMaterial;
            }

            if (shapeSpecification.rangeStart != null && shapeSpecification.rangeEnd != null) {
                sessionState.rangeStart = shapeSpecification.rangeStart;
                sessionState.rangeEnd = shapeSpecification.rangeEnd;
                sessionState.rangeStartInfo = shapeSpecification.rangeStartInfo;
                sessionState.rangeEndInfo = shapeSpecification.rangeEndInfo;
            }
        }

        String solveStatusMessage;
        PropagateTask pendingTask = new PropagateTask(job);
        pendingTask.setMode(Phase.DETECT);

        if (job.isCancelled()) {
            pendingTask.setStatus(Status.DONE_FAIL);
            solveStatusMessage = STRINGS[56];
            JobScheduler.notifyListeners(new OwnerHandle(pendingTask));
            return shapeSpecification.returnStatus ? solveStatusMessage : null;
        }

        pendingTask.setStatus(Status.ONGOING);
        JobScheduler.notifyListeners(new OwnerHandle(pendingTask));

        sessionState.log.put(STRINGS[46], STRINGS[4], true);

        Stopwatch totalStopwatch = new Stopwatch();
        Item5 pbrMesh = buildGroup(sessionState, null, fastPreview, renderQuality, materialLabel, tileRegistry,
                shapeSpecification.addToGroup, notifyMaterial, shapeSpecification.exportGroup,
                shapeSpecification.exportPreview, shapeSpecification.exportFaces, "\t");
        sessionState.log.put(STRINGS[46], STRINGS[24] + Log.formatDuration(totalStopwatch.elapsed()), true);

        PropagateTask meshTask = new PropagateTask(job);
        meshTask.setMode(Phase.DETECT);

        if (pbrMesh == null) {
            meshTask.setStatus(Status.DONE_FAIL);
            solveStatusMessage = STRINGS[65];
        } else {
            sessionState.log.put(STRINGS[46], STRINGS[62], true);

            Stopwatch csgStopwatch = new Stopwatch();
            Fit2 buildResult = pbrMesh.computeFit(sessionState.getSettingsStores(), null, fastPreview, renderQuality);
            if (buildResult != null) {
                String solidDescription = buildResult.toString();
                pbrMesh.setProperty(STRINGS[35], (Object) solidDescription, false);
                sessionState.log.put(STRINGS[46], STRINGS[20] + solidDescription, true);
            }

            sessionState.log.put(STRINGS[46], STRINGS[21] + Log.formatDuration(csgStopwatch.elapsed()), true);

            if (!CollectionUtil.isBlank(job.name)) {
                resultToken = job.name;
            }

            if (pbrMesh instanceof Beam) {
                float dimensionValue = ((Beam) pbrMesh).getWidth(false);
                Measure formattedMeasure = new Measure<>(UnitSystem.METRE, dimensionValue);
                String unitTemplate = job.name != null ? job.name : "";
                resultToken = MessageFormat.format(unitTemplate, formattedMeasure.convertTo(UnitSystem.INCH).format(1));
            }

            pbrMesh.setName(resultToken, true);

            if (pbrMesh.getMaterial() != null && pbrMesh.getMaterial().getEvents() != null) {
                pbrMesh.getMaterial().getEvents().fire(ChangeType.GROUP_MODIFIED, materialLabel, false);
            }

            if (shapeSpecification.registerResult) {
                Registry2.getInstance().register(pbrMesh);
            }

            meshTask.setStatus(Status.DONE_SUCCESS);
            double dimensionPrimary = pbrMesh instanceof Plate ? ((Plate) pbrMesh).getTotalLength() : ((Beam) pbrMesh).getLength(false);
            int dimensionSecondary = pbrMesh instanceof Plate ? ((Plate) pbrMesh).getVertexCount() - 1 : 1;
            meshTask.setScale(dimensionPrimary);
            meshTask.setLevel(dimensionSecondary);
            meshTask.setResult(pbrMesh);
            solveStatusMessage = STRINGS[36];
        }

        JobScheduler.notifyListeners(new OwnerHandle(meshTask));
        Log.LOGGER.debug(new StringBuilder(STRINGS[73]).append(solveStatusMessage).toString());
        return shapeSpecification.returnStatus ? solveStatusMessage : null;
    }

    public static Item5 buildGroup(@NonNull Dimensions sessionState, List<Binding2> activeTileBindings, boolean fastPreview, int renderQuality, Layer2 materialLabel, Map<TileNode, TileNode> tileRegistry,
            boolean addToGroup, boolean notifyMaterial, boolean exportGroup, boolean exportPreview, boolean exportFaces, @NonNull String debugLabel) {
        Stopwatch totalStopwatch = new Stopwatch();

        Layer2 context = materialLabel;
        if (context == null) {
            AppConfig appConfig = Registry2.getConfig();
            ActionRunner actionRunner = appConfig != null ? appConfig.getRunner() : null;
            context = actionRunner != null && actionRunner.getCurrent() != null ? actionRunner.getCurrent().getLayer() : null;
        }
        Material3 pbrMaterial = context != null ? context.getLayerMaterial() : null;

        sessionState.log.put(STRINGS[46], debugLabel + STRINGS[12], true);
        Beam pbrLeftGroup = buildItem(sessionState, activeTileBindings, fastPreview, renderQuality, -1.0, false, false, context, tileRegistry,
                notifyMaterial, exportGroup, exportPreview, exportFaces, debugLabel + "\t");
        sessionState.log.put(STRINGS[46], debugLabel + STRINGS[16] + Log.formatDuration(totalStopwatch.elapsed()), true);

        if (pbrLeftGroup == null) {
            return null;
        }

        if (sessionState.isCancelled()) {
            return null;
        }

        if (addToGroup && pbrMaterial != null && pbrMaterial.getCommands() != null && pbrMaterial.getEvents() != null) {
            ExportOptions2 exportOptions = new ExportOptions2(exportGroup, exportPreview, exportFaces);
            pbrMaterial.getCommands().add(pbrLeftGroup, context, exportOptions, notifyMaterial, -1, null);
            pbrMaterial.getEvents().fire(ChangeType.ITEM_ADDED, materialLabel, false, pbrLeftGroup);
        }

        if (sessionState.extendEnds) {
            Stopwatch clampStopwatch = new Stopwatch();
            Path clampDir = sessionState.outputDir != null ? sessionState.outputDir.resolve(STRINGS[63]) : null;

            for (int clampIteration = 0; clampIteration < 2; clampIteration++) {
                Path clampIterationDir = clampDir != null ? clampDir.resolve(STRINGS[18] + clampIteration).resolve(STRINGS[3]) : null;
                growPath(clampIteration, pbrLeftGroup, activeTileBindings, sessionState.getSettingsStores(), sessionState.pathOptions, fastPreview, renderQuality, addToGroup, clampIterationDir, sessionState, debugLabel + "\t");
            }

            sessionState.log.put(STRINGS[46], debugLabel + STRINGS[6] + Log.formatDuration(clampStopwatch.elapsed()), true);

            String clampSummary = STRINGS[44] + CollectionUtil.formatTuple(pbrLeftGroup.getCenter(false), " ")
                    + STRINGS[51] + CollectionUtil.formatNumber(Float.valueOf(pbrLeftGroup.getDiameter(false)))
                    + STRINGS[28] + CollectionUtil.formatNumber(Float.valueOf(pbrLeftGroup.getLength(false)));
            sessionState.log.put(STRINGS[46], debugLabel + clampSummary, true);
        }

        if (!sessionState.convertToPlate) {
            return pbrLeftGroup;
        }

        if (sessionState.isCancelled()) {
            return null;
        }

        sessionState.log.put(STRINGS[46], debugLabel + STRINGS[54], true);

        Stopwatch panelStopwatch = new Stopwatch();
        Plate pbrLeftGroupPanel = new Plate(null, pbrLeftGroup.getMaterial());

        List<Point3dExt> panelOutline = new ArrayList<>();
        panelOutline.add(pbrLeftGroup.getEnd(0, false));
        panelOutline.add(pbrLeftGroup.getEnd(1, false));
        pbrLeftGroupPanel.setOutline(panelOutline, 0.5F * pbrLeftGroup.getWidth(false));
        pbrLeftGroupPanel.build();

        List<Item5> panelGarbage = new ArrayList<>();
        panelGarbage.add(pbrLeftGroup);
        if (AppContext2.getInstance() != null) {
            AppContext2.getInstance().dispatch(ActionType.DELETE_ITEMS, panelGarbage);
        }

        if (pbrMaterial != null && materialLabel != null && pbrMaterial.getCommands() != null && pbrMaterial.getEvents() != null) {
            ExportOptions2 exportOptions = new ExportOptions2(pbrLeftGroup.isExportGroup(), pbrLeftGroup.isExportPreview(), pbrLeftGroup.isExportFaces());
            pbrMaterial.getCommands().add(pbrLeftGroupPanel, materialLabel, exportOptions, notifyMaterial, -1, null);
            pbrMaterial.getEvents().fire(ChangeType.GROUP_MODIFIED, materialLabel, false);
        }

        if (SegmentSplitter.runSplitPasses(sessionState, pbrLeftGroupPanel, activeTileBindings, fastPreview, renderQuality, tileRegistry, true, true, true, debugLabel) == -1) {
            List<Item5> splitGarbage = new ArrayList<>();
            splitGarbage.add(pbrLeftGroupPanel);
            if (AppContext2.getInstance() != null) {
                AppContext2.getInstance().dispatch(ActionType.DELETE_ITEMS, splitGarbage);
            }
            pbrLeftGroupPanel = null;
        }

        if (pbrLeftGroupPanel != null) {
            pbrLeftGroupPanel.setModified(false);
            pbrLeftGroupPanel.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
        }

        return pbrLeftGroupPanel;
    }

    public static Beam buildItem(@NonNull Dimensions session, List<Binding2> layers, boolean splitOnly, int quality, double targetSize, boolean extendEnds, boolean addToMaterial, Layer2 layerContext,
            Map<TileNode, TileNode> cache, boolean notifyMaterial, boolean exportGroup, boolean exportPreview, boolean exportFaces, @NonNull String indent) {
        Beam existingMesh = session.existingBeam;
        Layer2 layer = layerContext;
        if (layer == null) {
            if (existingMesh != null && existingMesh.getOwner() != null) {
                layer = existingMesh.getOwner().getLayer();
            } else {
                AppConfig config = Registry2.getConfig();
                if (config != null) {
                    ActionRunner runner = config.getRunner();
                    layer = runner != null && runner.getCurrent() != null ? runner.getCurrent().getLayer() : null;
                }
            }
        }
        Material3 mat = layer != null ? layer.getLayerMaterial() : null;
        if (existingMesh != null && existingMesh.getMaterial() != mat) {
            String msg = indent + STRINGS[42];
            session.log.put(STRINGS[46], msg, true);
            PropagateTask.launch(session.job, Phase.DETECT, Status.DONE_FAIL, null, msg);
            return null;
        }

        Point3dExt startPoint = session.getStartPoint(mat);
        String geomMsg = STRINGS[37] + (startPoint != null ? CollectionUtil.formatTuple(startPoint, " ") : STRINGS[90]);
        session.log.put(STRINGS[46], indent + geomMsg, true);

        Stopwatch sw = new Stopwatch();
        Beam root = buildRoot(session, layers, splitOnly, quality, mat, Settings4.defaultRadius, targetSize, fallbackEnabled,
                cache, indent + "\t");
        String endMsg = STRINGS[38] + Log.formatDuration(sw.elapsed());
        session.log.put(STRINGS[46], indent + endMsg, true);

        if (root == null) {
            return null;
        }

        if (session.isCancelled()) {
            return null;
        }

        Point3dExt targetNear = session.getTargetStart(mat);
        Point3dExt targetFar = session.getTargetEnd(mat);
        if (targetNear != null && targetFar != null && !extendEnds) {
            Point3dExt sourcePoint = root.getEnd(0, false);
            Vector3dExt sourceDir = root.getDirection(false);
            Material2 frame = new Material2();
            frame.setOrigin(sourcePoint);
            frame.setAxis(sourceDir, false);
            double projectedStart = frame.toLocalZ(targetNear.x, targetNear.y, targetNear.z);
            double projectedEnd = frame.toLocalZ(targetFar.x, targetFar.y, targetFar.z);
            Point3dExt newA = frame.toWorld(0.0, 0.0, projectedStart);
            Point3dExt newB = frame.toWorld(0.0, 0.0, projectedEnd);
            double halfWidth = 0.5 * root.getWidth(false);
            root.setEnds(newA, newB, halfWidth);
            root.updateEnds();
            root.updateShape();
        }

        if (session.isCancelled()) {
            return null;
        }

        Beam returnMesh = existingMesh;
        if (existingMesh != null) {
            existingMesh.setEnds(root.getEnd(0, false), root.getEnd(1, false), 0.5 * root.getWidth(false));
            existingMesh.updateEnds();
            existingMesh.updateShape();
            if (addToMaterial) {
                existingMesh.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
                existingMesh.notifyChange(ChangeType.STRUCTURE_MODIFIED, false);
            }
        } else {
            ExportOptions2 opts = new ExportOptions2(exportGroup, exportPreview, exportFaces);
            root.setExportOptions(opts);
            if (addToMaterial && mat != null && mat.getCommands() != null && mat.getEvents() != null) {
                mat.getCommands().add(root, layer, opts, notifyMaterial, -1, null);
                mat.getEvents().fire(ChangeType.ITEM_ADDED, layer, false, root);
            }
            returnMesh = root;
        }

        if (!extendEnds) {
            return returnMesh;
        }

        sw = new Stopwatch();
        Path originalDir = session.outputDir != null ? session.outputDir.resolve(STRINGS[79]) : null;

        for (int level = 0; level < 2; level++) {
            if (session.isCancelled()) {
                return null;
            }

            Path levelDir = originalDir != null ? originalDir.resolve(STRINGS[2] + level)
                    .resolve(STRINGS[81]) : null;
            growPath(level, returnMesh, layers, session.getSettingsStores(), session.pathOptions, splitOnly, quality,
                    addToMaterial, levelDir, session, indent + "\t");
        }

        String totalMsg = STRINGS[75] + Log.formatDuration(sw.elapsed());
        session.log.put(STRINGS[46], indent + totalMsg, true);
        return returnMesh;
    }

    private static List<Material2> sampleFromNormal(@NonNull Vector3fExt normal, Point3dExt center, double clearance, double fovAngle, int rings, boolean includeAxisDirections, boolean spreadAroundNormals) {
        List<Vector3fExt> input = new ArrayList<>();
        input.add(normal);
        return sampleFromNormals(input, center, clearance, fovAngle, rings, includeAxisDirections, spreadAroundNormals);
    }

    private static List<Material2> sampleFromNormals(@Nullable2 List<Vector3fExt> list, Point3dExt pivot, double clearance, double fovAngle, int rings, boolean includeAxisDirections, boolean spreadAroundNormals) {
        int validNormals = 0;
        for (Vector3fExt norm : list) {
            if (norm != null) {
                validNormals++;
            }
        }

        List<Vector3fExt> allDirections = new ArrayList<>();
        if (validNormals > 0) {
            for (Vector3fExt norm : list) {
                if (norm == null) {
                    continue;
                }
                GeometryFactory.addDirection(norm, allDirections, false);
            }
        }

        if (includeAxisDirections) {
            GeometryFactory.addDirection(new Vector3fExt(0.0f, 0.0f, 1.0f), allDirections, false);
            GeometryFactory.addDirection(new Vector3fExt(0.0f, 0.0f, -1.0f), allDirections, false);
            GeometryFactory.addDirection(new Vector3fExt(-1.0f, 0.0f, 0.0f), allDirections, false);
            GeometryFactory.addDirection(new Vector3fExt(1.0f, 0.0f, 0.0f), allDirections, false);
            GeometryFactory.addDirection(new Vector3fExt(0.0f, -1.0f, 0.0f), allDirections, false);
            GeometryFactory.addDirection(new Vector3fExt(0.0f, 1.0f, 0.0f), allDirections, false);
        }

        if (spreadAroundNormals) {
            boolean hasNormals = !CollectionUtil.isEmpty(list);
            if (hasNormals) {
                for (Vector3fExt norm : list) {
                    if (norm == null) {
                        continue;
                    }
                    Vector3fExt[] spread = GeometryFactory.spread(rings, norm, fovAngle, true);
                    for (Vector3fExt spreadNorm : spread) {
                        GeometryFactory.addDirection(spreadNorm, allDirections, true);
                    }
                }
            } else {
                Vector3fExt[] spread = GeometryFactory.spread(rings, null, fovAngle, true);
                for (Vector3fExt spreadNorm : spread) {
                    GeometryFactory.addDirection(spreadNorm, allDirections, true);
                }
            }
        }

        List<Material2> output = new ArrayList<>();
        for (Vector3fExt dir : allDirections) {
            Material2 frame = new Material2();
            frame.setAxisF(dir, true);
            Point3dExt offset = Geometry2.offset(pivot, frame.getNormal(), clearance);
            frame.setOrigin(offset);
            output.add(frame);
        }
        return output;
    }

    public static boolean growPath(int anchorIndex, @NonNull Beam mesh, List<Binding2> layers, List<AbstractSettingsStore> profiles, PathOptions options, boolean splitOnly, int quality, boolean forceApply,
            Path debugDir, ExtraData state, @NonNull String indent) {
        Material3 material = mesh.getMaterial();
        double radius = mesh.getDiameter(false);
        double growLength = SampleScale.growLength(radius);
        Point3dExt farA = mesh.getEnd(0, false);
        Point3dExt farB = mesh.getEnd(1, false);
        Vector3dExt axis = mesh.getDirection(false);
        Point3dExt anchorPoint = anchorIndex == 0 ? farA : farB;
        Vector3dExt inward = anchorIndex == 0 ? new Vector3dExt(-axis.x, -axis.y, -axis.z) : new Vector3dExt(axis);
        Material2 frame = new Material2();
        frame.setOrigin(anchorPoint);
        frame.setAxis(inward, true);
        double totalLength = 0.0;
        boolean done = false;
        int steps = 0;
        String anchorLabel = indent + STRINGS[86] + anchorIndex;
        if (state != null && state.log != null) {
            state.log.put(STRINGS[46], anchorLabel, true);
        }
        List<Point3dExt> placedPoints = new ArrayList<>();
        placedPoints.add(farA);
        placedPoints.add(farB);
        Stopwatch sw = new Stopwatch();
        while (!done) {
            if (ExtraData.shouldStop(state)) {
                return false;
            }
            SliceCandidate candidate = computeCandidate(frame, radius, material, totalLength, growLength, steps, layers, profiles, splitOnly, quality, debugDir,
                    state != null ? state.log : null, indent);
            if (candidate == null) {
                break;
            }
            for (Object cluster : candidate.clusters) {
                placedPoints.add(((Cluster) cluster).toPoint());
            }
            Material2 fitted = PlaneFitter.fit(placedPoints);
            done = candidate.getUsedTiles() != candidate.getFullTiles() - 1;
            frame = new Material2(candidate.getFrame());
            if (fitted != null && candidate.clusters != null && candidate.clusters.size() > 0) {
                Material2 aligned = new Material2(fitted);
                double along = aligned.localZ(anchorPoint);
                aligned.setOrigin(Geometry2.offset(aligned.getOrigin(), aligned.getAxis(), along));
                frame = aligned;
            }
            totalLength += candidate.getAdvance();
            Point3dExt end = Geometry2.offset(anchorPoint, frame.getAxis(), totalLength);
            mesh.setEnd(anchorIndex, end);
            mesh.updateEnds();
            if (forceApply) {
                mesh.updateShape();
                mesh.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
                mesh.setModified(false);
            }
            steps++;
        }
        long elapsed = sw.elapsed();
        String summary = indent + STRINGS[27] + anchorIndex
                + STRINGS[72] + CollectionUtil.formatRounded(Double.valueOf(totalLength), 2)
                + STRINGS[88] + Log.formatDuration(elapsed);
        if (totalLength != 0.0) {
            summary += STRINGS[89]
                    + Log.formatDuration((long) ((float) elapsed / (float) totalLength))
                    + STRINGS[29];
        }
        if (state != null && state.log != null) {
            state.log.put(STRINGS[46], summary, true);
        }
        return totalLength != 0.0;
    }

    private static SliceCandidate computeCandidate(@NonNull Material2 frame, double radius, Material3 material, double currentLength, double fullLength, int ringIndex, List<Binding2> layers,
            List<AbstractSettingsStore> profiles, boolean splitOnly, int quality, Path debugDir, MultiValueStore series, @NonNull String indent) {
        double tile = SampleScale.stepSize(radius);
        Material2 tile2 = new Material2(frame);
        int tileCount = (int) (SampleScale.windowLength(radius) / tile);
        if (tileCount < Settings4.minTileCount) {
            tileCount = Settings4.minTileCount;
        }
        int fullTiles = (int) (fullLength / tile);
        tile2.getOrigin();
        List<Item> items = collectPoints(tile2, material, radius, currentLength, fullLength, layers, profiles, splitOnly, quality, tile, 1);
        if (CollectionUtil.isEmpty(items)) {
            return null;
        }
        Material2 alignedFrame = new Material2(tile2);
        alignedFrame.setOrigin(Geometry2.offset(tile2.getOrigin(), tile2.getAxis(), currentLength));
        int gap = findCutIndex(alignedFrame, radius, ringIndex, items, fullLength, tile, tile, tileCount, Settings4.cutMarginFactor, debugDir, series, indent + "\t");
        if (gap == 0) {
            return null;
        }
        int packedTiles = gap == -1 ? fullTiles - 1 : gap;
        double newClearance = packedTiles * tile;
        double ringOffset = SampleScale.clusterSize(radius);
        double ringThickness = SampleScale.sliceWidth(radius);
        double sliceRange = (fullLength - ringThickness - ringThickness) / 6;
        int sampleCount = (int) ((newClearance - ringThickness) / sliceRange);
        List<Cluster> clusterCandidates = new ArrayList<>();
        for (int i = 0; i < sampleCount; i++) {
            double threshold = sliceRange * i;
            List<Item> insidePoints = new ArrayList<>();
            List<Integer> selectedIndices = new ArrayList<>();
            for (int j = 0; j < items.size(); j++) {
                Point3dExt ptW = items.get(j).getPoint();
                double clearance = alignedFrame.localZ(ptW);
                if (clearance > threshold && clearance < threshold + ringThickness) {
                    double u = alignedFrame.localX(ptW);
                    double v = alignedFrame.localY(ptW);
                    insidePoints.add(new LocalPoint(u, v));
                    selectedIndices.add(Integer.valueOf(j));
                }
            }
            Material2 layer = new Material2(alignedFrame);
            layer.setOrigin(Geometry2.offset(alignedFrame.getOrigin(), alignedFrame.getAxis(), threshold));
            double baseThickness = Settings4.clusterThickness;
            String layerMsg = STRINGS[40] + ringIndex + STRINGS[31] + i;
            ClusterSet clusters = ClusterSet.buildClusters(layer, ringOffset, ringOffset, insidePoints, selectedIndices,
                    baseThickness, radius, debugDir, layerMsg, false, null,
                    SampleScale.stepSize(radius), SampleScale.clusterMinSize(radius), SampleScale.clusterMaxSize(radius), Settings4.clusterSetting);
            Cluster bestCluster = clusters != null ? clusters.nearestCluster(0.0, 0.0) : null;
            if (bestCluster != null) {
                clusterCandidates.add(bestCluster);
            }
        }
        return new SliceCandidate(tile2, currentLength, newClearance, tile, fullTiles, packedTiles, clusterCandidates);
    }

    public static PathFinder makeSegmentSet(Material2 frame, double totalLength, double clearance, List<Item> items, String collectionName, double tile, double ringOffset,
            double lineWidth, Tuple3 ppmValues, boolean directionFlipped, Path debugDir, double startOffsetPpm, double endOffsetPpm) {
        if (CollectionUtil.isEmpty(items)) {
            return null;
        }
        double lineWidth2 = SampleScale.stepSize(tile);
        PathFinder pathFinder = new PathFinder(frame, collectionName, totalLength, clearance, lineWidth2, startOffsetPpm, items);
        pathFinder.setFlipped(directionFlipped);
        pathFinder.configure(tile, ringOffset, lineWidth, debugDir, endOffsetPpm, ppmValues);
        pathFinder.setPreferredStart(ppmValues);
        if (debugDir != null) {
            FileUtils2.createDirectories(debugDir);
            pathFinder.writeImage(debugDir.resolve(STRINGS[82]).toString(), 0);
            pathFinder.writeImage(debugDir.resolve(STRINGS[7]).toString(), 1);
            pathFinder.writeData(debugDir.resolve(STRINGS[60]).toString(), 0);
            pathFinder.writeData(debugDir.resolve(STRINGS[59]).toString(), 1);
        }
        return pathFinder;
    }

    public static Beam createLink(Point3dExt startW, Point3dExt endW, Material3 material, double lineWidth) {
        Beam link = new Beam(null, material);
        link.setEnds(startW, endW, lineWidth);
        link.build();
        return link;
    }

    public static Beam buildBetween(Point3dExt start, Point3dExt end, double radius, Material3 material, Layer2 layer, @NonNull Dimensions session, List<Binding2> layers,
            boolean splitOnly, int quality, Map<TileNode, TileNode> cache, int hitCount, Path debugDir, @NonNull String indent) {
        Vector3dExt dir = Geometry2.direction(end, start);
        Layer2 layerCtx = layer;
        Material3 mat = material;
        Material2 tunerFrame = new Material2();
        tunerFrame.setAxis(Geometry2.direction(start, end), false);
        tunerFrame.setOrigin(start);
        String tag = "";

        String hitMsg = indent + STRINGS[13] + hitCount + STRINGS[85] + CollectionUtil.formatTuple(start, " ");
        session.log.put(STRINGS[46], hitMsg, true);

        Beam beam = null;
        if (useSphereSampling) {
            double maxAngle = 5.0;
            double range = 2.0 * maxAngle;
            int rings = 5;
            double step = range / rings;
            for (int i = 0; i < rings; i++) {
                double offset = (-maxAngle + i * step) * radius;
                Point3dExt ray = Geometry2.offset(start, dir, offset);
                double coneAngle = 0.7853981633974483;
                beam = BeamFactory.fit(ray, dir, coneAngle, radius, session.getSettingsStores(), layers, mat,
                        layerCtx, splitOnly, quality, debugDir, tag,
                        session.pathOptions, session.log, indent);
                if (beam != null) {
                    return beam;
                }
            }
            return beam;
        }

        Point3dExt origin = Geometry2.offset(start, dir, 1.0 * radius);
        Vector3fExt axis = new Vector3fExt(dir);
        axis.normalize();
        List<Material2> tunerFrames = sampleFromNormal(axis, origin, 1.5 * radius, 1.5707963267948966, 1, true, true);

        List<Material2> filtered = new ArrayList<>();
        for (Material2 tunerTrial : tunerFrames) {
            double dot = Geometry2.dot((Tuple) tunerTrial.getNormal(), (Tuple) axis);
            if (dot < -Settings4.angleTolerance) {
                continue;
            }
            filtered.add(tunerTrial);
        }

        beam = pickBest(filtered, mat, session, layers, splitOnly, quality, radius, start,
                false, false, tag, debugDir, cache, session.log, "\t" + indent);
        return beam;
    }

    private static Beam pickBest(List<Material2> tries, Material3 material, @NonNull Dimensions session, List<Binding2> layers,
            boolean splitOnly, int quality, double radius, @NonNull Point3dExt start, boolean seedFromStart, boolean keepNormal,
            String idTag, Path debugDir, Map<TileNode, TileNode> cache, MultiValueStore logger, @NonNull String indent) {
        List<AbstractSettingsStore> profiles = session.getSettingsStores();
        int targetLength = Settings4.minPathNodes;
        double scale = SampleScale.stepSize(radius);
        double ppmH = SampleScale.probeDepth(radius);
        double ppmW = SampleScale.clusterSize(radius);

        Path attemptDir = debugDir != null ? debugDir.resolve(idTag + STRINGS[64]) : null;
        if (attemptDir != null) {
            FileUtils2.createDirectories(attemptDir);
        }
        FileUtils2.cleanDirectory(attemptDir, false);

        PathFinder bestSearch = null;
        int attemptIndex = -1;
        for (Material2 tryFrame : tries) {
            if (session.isCancelled()) {
                return null;
            }

            attemptIndex++;
            Vector3fExt axis;
            if (keepNormal) {
                axis = new Vector3fExt(tryFrame.getNormal());
            } else {
                double dot = Geometry2.dot(Geometry2.subtract(start, tryFrame.getOriginF()), tryFrame.getNormal());
                axis = new Vector3fExt(tryFrame.getNormal());
                if (dot < 0.0) {
                    axis.negate();
                }
            }

            String attemptTag = STRINGS[39] + attemptIndex + "" + CollectionUtil.formatVector(tryFrame.getNormal(), "");
            Path attemptOut = attemptDir != null ? attemptDir.resolve(attemptTag) : null;

            Material2 frame = new Material2();
            frame.setAxisF(axis, true);
            frame.setOriginF(tryFrame.getOriginF());

            Camera mirror = Camera.create(frame, material, ppmW / 2.0, ppmW / 2.0, ppmH / 2.0);
            List layerInputs = new ArrayList<>();
            layerInputs.add(new FilterLayer(mirror));

            List<Item> survivors = LayerRenderer.collectFlatStep(layerInputs, profiles, layers, material,
                    splitOnly, quality, null, 0, RouteNodeFactory::new, cache, scale, 1);

            if (session.isCancelled()) {
                return null;
            }

            if (attemptOut != null) {
                CollectionUtil.writeMarker(attemptOut, attemptTag, true);
            }

            PathFinder solve = searchBest(frame, survivors, radius, seedFromStart ? start : null, keepNormal,
                    attemptOut, attemptTag);
            if (solve == null) {
                continue;
            }

            Pair<Point3dExt[], Double> endPoints = solve.getResult();
            List nodes = solve.getNodes();
            if (endPoints == null || nodes == null) {
                continue;
            }

            Geometry2.direction(endPoints.getKey()[0], endPoints.getKey()[1]);
            if (bestSearch == null || nodes.size() > bestSearch.getNodes().size()) {
                bestSearch = solve;
            }
            if (bestSearch.getNodes().size() >= targetLength) {
                break;
            }
        }

        if (bestSearch != null && bestSearch.getResult() != null && bestSearch.getNodes().size() >= targetLength) {
            String msg = indent + STRINGS[87] + bestSearch.getNodes().size() + STRINGS[78];
            if (logger != null) {
                logger.put(STRINGS[46], msg, true);
            }

            Pair<Point3dExt[], Double> best = bestSearch.getResult();
            Point3dExt pickupPoint = best.getKey()[0];
            Point3dExt dropPoint = best.getKey()[1];
            double chosenRadius = radius > 0.0 ? radius : best.getValue().doubleValue();
            return createLink(pickupPoint, dropPoint, material, chosenRadius);
        }
        return null;
    }

    private static Pair<Material2, OrientedBoundingBox> traceOutline(@NonNull Point3dExt anchorW, Material3 material, List<Item> items,
            double vRayPpm, Path debugDir) {
        double planeTolerance = 0.02 * vRayPpm;
        LineFit line = LineFit.fromWeightedCandidates(anchorW, material, 100, vRayPpm, items);
        if (line != null && line.direction != null) {
            Material2 dirMat = new Material2();
            dirMat.setOrigin(anchorW);
            dirMat.setAxis(line.direction, false);

            double maxX = 0.0;
            double maxY = 0.0;
            List<Point22> occupied = new ArrayList<>();
            for (Item item : items) {
                if (Math.abs(dirMat.toLocalZ(item.getX(), item.getY(), item.getZ())) > planeTolerance) {
                    continue;
                }
                double u = dirMat.toLocalX(item.getX(), item.getY(), item.getZ());
                double v = dirMat.toLocalY(item.getX(), item.getY(), item.getZ());
                occupied.add(new Point22(u, v));
                if (Math.abs(u) > maxX) {
                    maxX = Math.abs(u);
                }
                if (Math.abs(v) > maxY) {
                    maxY = Math.abs(v);
                }
            }

            double spanX = 2.0 * maxX;
            double spanY = 2.0 * maxY;
            Point2 panelOrigin = new Point2(-(float) maxX - 2.0F * (float) vRayPpm, -(float) maxY - 2.0F * (float) vRayPpm);
            int columns = (int) Math.ceil(spanX / vRayPpm) + 3;
            int rows = (int) Math.ceil(spanY / vRayPpm) + 3;

            Raster raster = new Raster(panelOrigin, columns, rows, vRayPpm, false);
            raster.addPoints(occupied, 1, null, false, true);
            raster.build();

            Point2iExt seed = raster.toCell(0.0, 0.0);
            int regionSize = 1;
            List<Integer> regions = raster.cellsAround(seed.x, seed.y, regionSize, regionSize);
            if (CollectionUtil.isEmpty(regions)) {
                Log.LOGGER.debug(STRINGS[43]);
                return null;
            }

            List<Point22> indices = new ArrayList<>();
            for (Integer cellIndex : regions) {
                List cellFlags = (List) raster.getBuckets().get(cellIndex);
                if (CollectionUtil.isEmpty(cellFlags)) {
                    continue;
                }
                for (Object flags : cellFlags) {
                    List<Integer> pointIndices = ((ColorBucket) flags).getValues();
                    if (CollectionUtil.isEmpty(pointIndices)) {
                        continue;
                    }
                    for (Integer pointIndex : pointIndices) {
                        indices.add(occupied.get(pointIndex.intValue()));
                    }
                }
            }

            if (CollectionUtil.isEmpty(indices)) {
                Log.LOGGER.debug(STRINGS[48]);
                return null;
            }

            OrientedBoundingBox path = new OrientedBoundingBox(indices);
            if (debugDir != null) {
                int w = raster.getWidth();
                int h = raster.getHeight();
                BufferedImage imgTmp = raster.render(raster.getBuckets(), w, h, 50);
                BufferedImage img = new BufferedImage(w, h, imgTmp.getType());
                Graphics2D g2 = img.createGraphics();
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.drawImage(imgTmp, 0, 0, w, h, null);

                Point22 startLocal = path.getMajorStart();
                Point22 endLocal = path.getMajorEnd();
                Point2iExt startLs = raster.toCell(startLocal.x, startLocal.y);
                Point2iExt endLs = raster.toCell(endLocal.x, endLocal.y);
                Point22 startLs2 = new Point22(startLs.x, h - 1 - startLs.y);
                Point22 endLs2 = new Point22(endLs.x, h - 1 - endLs.y);

                Point22 startMm = path.getMinorStart();
                Point22 endMm = path.getMinorEnd();
                Point2iExt startMsRaw = raster.toCell(startMm.x, startMm.y);
                Point2iExt endMsRaw = raster.toCell(endMm.x, endMm.y);
                Point22 startMs2 = new Point22(startMsRaw.x, h - 1 - startMsRaw.y);
                Point22 endMs2 = new Point22(endMsRaw.x, h - 1 - endMsRaw.y);

                GeometryUtil.drawSegment(g2, startLs2, endLs2, Color.GREEN, null, null);
                GeometryUtil.drawSegment(g2, startMs2, endMs2, Color.RED, null, null);
                g2.dispose();

                String ppmText = String.format(STRINGS[26], Double.valueOf(vRayPpm * 1000.0));
                ImageUtil.write(img, debugDir.resolve(STRINGS[53] + ppmText + ImageFormat.JPG.getExtension()), ImageFormat.JPG);
            }

            return new Pair<>(dirMat, path);
        }
        Log.LOGGER.debug(STRINGS[8]);
        return null;
    }

    private static List<Item> collectPoints(Material2 frame, Material3 material, double radius, double currentLength,
            double fullLength, List<Binding2> layers, List<AbstractSettingsStore> profiles, boolean splitOnly,
            int quality, double tile, int rayStep) {
        double lineWidth = radius * Settings4.widthFactor;
        Point3dExt start = Geometry2.offset(frame.getOrigin(), frame.getAxis(), currentLength);
        Point3dExt end = Geometry2.offset(start, frame.getAxis(), fullLength);
        Beam slice = new Beam(null, material);
        slice.setEnds(start, end, lineWidth);
        slice.build();

        List layerInputs = new ArrayList<>();
        layerInputs.add(new FilterLayer(slice));
        return LayerRenderer.collectFlatStep(layerInputs, profiles, layers, material, splitOnly, quality, null, 0,
                RouteNodeFactory::new, null, tile, rayStep);
    }

    private static int findCutIndex(@NonNull Material2 frame, double radius, int ringIndex, @NonNull List<Item> items,
            double fullLength, double tile, double stepSize, int tileCount, double marginFactor, Path debugDir,
            MultiValueStore series, @NonNull String indent) {
        Stopwatch sw = new Stopwatch();
        double margin = marginFactor * radius;
        int sliceCount = (int) (fullLength / tile);
        Histogram hoverHist = new Histogram(sliceCount, tile, 0.0);
        Histogram insideHist = new Histogram(sliceCount, tile, 0.0);

        for (Item item : items) {
            Point3dExt ptW = item.getPoint();
            double u = frame.localX(ptW);
            double v = frame.localY(ptW);
            double sv = frame.localZ(ptW);
            double rho = Math.sqrt(u * u + v * v) - radius;
            if (rho < -margin) {
                hoverHist.add(sv);
                continue;
            }
            if (rho < margin) {
                insideHist.add(sv);
            }
        }

        if (series != null) {
            series.put(STRINGS[55],
                    indent + STRINGS[5] + ringIndex + STRINGS[83] + Log.formatDuration(sw.elapsed()), true);
        }

        int foundIndex = -1;
        double minFill = tileCount * SampleScale.fillLimit(radius, tile);
        double maxHover = SampleScale.hoverLimit(radius, tile);
        if (series != null) {
            series.put(STRINGS[46], STRINGS[0] + radius + STRINGS[33] + tile, true);
            series.put(STRINGS[46], STRINGS[15] + minFill + STRINGS[50] + maxHover, true);
            series.put(STRINGS[46], STRINGS[25] + tileCount, true);
        }

        int tilesFound = 0;
        int firstHitIndex = -1;
        int maxStart = sliceCount - tileCount;
        Stopwatch windowSw = new Stopwatch();
        for (int start = 0; start < maxStart; start++) {
            int fillSum = 0;
            int hoverSum = 0;
            int lastHoverIndex = -1;

            for (int j = 0; j < tileCount; j++) {
                if (start + j < insideHist.getBinCount()) {
                    fillSum += insideHist.countAt(start + j);
                }
                if (start + j < hoverHist.getBinCount()) {
                    int hoverVal = hoverHist.countAt(start + j);
                    hoverSum += hoverVal;
                    if (hoverVal > 0) {
                        lastHoverIndex = start + j;
                    }
                }
            }

            if (fillSum < minFill) {
                if (firstHitIndex == -1) {
                    firstHitIndex = start;
                }
                tilesFound++;
            }
            if (hoverSum > maxHover) {
                String hoverMsg = indent + STRINGS[47] + ringIndex
                        + STRINGS[57] + start
                        + STRINGS[66] + hoverSum
                        + STRINGS[68] + maxHover + "";
                if (series != null) {
                    series.put(STRINGS[46], hoverMsg, true);
                }
                foundIndex = Math.max(lastHoverIndex > -1 ? (lastHoverIndex + start - 1) / 2 : start - 1, 0);
                break;
            }
            if (tilesFound == tileCount) {
                String fillMsg = indent + STRINGS[47] + ringIndex
                        + STRINGS[30] + start
                        + STRINGS[70] + fillSum
                        + STRINGS[71] + minFill + "";
                if (series != null) {
                    series.put(STRINGS[46], fillMsg, true);
                }
                foundIndex = Math.max(firstHitIndex - 1, 0);
                break;
            }
            if (start == maxStart - 1 && firstHitIndex != -1) {
                foundIndex = Math.max(firstHitIndex - 1, 0);
                break;
            }
        }

        if (series != null) {
            series.put(STRINGS[46],
                    indent + STRINGS[47] + ringIndex
                            + STRINGS[52]
                            + STRINGS[34] + foundIndex + ""
                            + STRINGS[77] + Log.formatDuration(windowSw.elapsed()), true);
        }

        if (debugDir != null) {
            int maxVal = Math.max(hoverHist.getMaxCount(), insideHist.getMaxCount());
            hoverHist.saveChartSized(sliceCount, maxVal,
                    debugDir.resolve(STRINGS[41] + ringIndex + ""
                            + CollectionUtil.formatVector(frame.getNormal(), "")).toString(),
                    List.of(Integer.valueOf(foundIndex)));
            insideHist.saveChartSized(sliceCount, maxVal,
                    debugDir.resolve(STRINGS[23] + ringIndex + ""
                            + CollectionUtil.formatVector(frame.getNormal(), "")).toString(),
                    List.of(Integer.valueOf(foundIndex)));
        }

        return foundIndex;
    }

    private static PathFinder searchBest(Material2 frame, List<Item> items, double radius, Tuple3 preferredStart,
            boolean forceForward, Path debugDir, String idTag) {
        if (debugDir != null) {
            CollectionUtil.writeMarker(debugDir, idTag, true);
        }

        if (CollectionUtil.isEmpty(items)) {
            return null;
        }

        Point3dExt source = frame.getOrigin();
        Vector3dExt dir = new Vector3dExt(frame.getAxis());
        Material2 normalized = new Material2();
        normalized.setOrigin(source);
        normalized.setAxis(dir, false);

        double threshold = SampleScale.clusterSize(radius);
        double ringOffset = SampleScale.clusterMinSize(radius);
        double lineWidth = SampleScale.clusterMaxSize(radius);
        double[] capValues;
        if (radius == -1.0) {
            capValues = SampleScale.allSliceWidths();
        } else {
            capValues = new double[1];
            capValues[0] = SampleScale.sliceWidth(radius);
        }
        Map<Integer, PathFinder> bestSearches = new HashMap<>();
        Map<Integer, AtomicBoolean> done = new HashMap<>();

        for (int i = 0; i < capValues.length; i++) {
            done.put(i, new AtomicBoolean(false));
        }

        for (int i = 0; i < capValues.length; i++) {
            double cap = capValues[i];
            new PathSearchTask(null, debugDir, cap, normalized, threshold, items, idTag, radius,
                    ringOffset, lineWidth, preferredStart, forceForward, done, i, bestSearches).execute();
        }

        // Wait until every search task has flagged completion.
        boolean allDone = false;
        while (!allDone) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Log.LOGGER.error(STRINGS[22]);
                Log.LOGGER.error(Log.stackTrace(e));
            }
            int pending = 0;
            for (AtomicBoolean flag : done.values()) {
                if (!flag.get()) {
                    pending++;
                }
            }
            if (pending == 0) {
                allDone = true;
            }
        }

        PathFinder bestSearch = null;
        for (int i = 0; i < capValues.length; i++) {
            PathFinder candidate = bestSearches.get(i);
            if (candidate == null || candidate.getNodes() == null) {
                continue;
            }
            if (bestSearch == null || candidate.getNodes().size() > bestSearch.getNodes().size()) {
                bestSearch = candidate;
            }
        }
        if (bestSearch == null || bestSearch.getResult() == null) {
            return null;
        }

        Pair<Point3dExt[], Double> result = bestSearch.getResult();
        Point3dExt endA = result.getKey()[0];
        Point3dExt endB = result.getKey()[1];
        return (endA != null && endB != null ? Geometry2.direction(endA, endB) : null) != null ? bestSearch : null;
    }

    private static List<Material2> sampleAlongEdge(Point3dExt start, Material3 material, double radius, Vector3dExt baseAxis,
            Material3 baseMaterial, double fovAngle, List<AbstractSettingsStore> profiles, List<Binding2> layers,
            boolean splitOnly, int quality, Map<TileNode, TileNode> cache, Path debugDir) {
        List<Material2> points = new ArrayList<>();
        List<Vector3fExt> normals = new ArrayList<>();

        if (baseAxis != null) {
            Vector3dExt transformed = MaterialTransform.convert(baseAxis, baseMaterial, material);
            Vector3dExt dir = new Vector3dExt(transformed);
            dir.normalize();
            Vector3fExt rot = new Vector3fExt(dir);
            Material2 frame = new Material2();
            frame.setOrigin(start);
            frame.setAxisF(rot, true);
            points.add(frame);
            return points;
        }

        double minDot = Math.cos(Geometry2.toRadians(2.0F));
        List<Vector3dExt> directions = sampleRings(radius, start, material,
                LayerRenderer.traceFromPoint(start, material, SampleScale.searchRadius(radius), null, profiles, layers,
                        splitOnly, quality, RouteNodeFactory::new, 2, cache),
                minDot, debugDir);

        if (!CollectionUtil.isEmpty(directions)) {
            for (Vector3dExt dir : directions) {
                Vector3fExt rot = dir != null ? new Vector3fExt(dir) : null;
                if (rot == null) {
                    continue;
                }
                rot.normalize();
                normals.add(rot);
            }
        }

        points = sampleFromNormals(normals, start, 0.0, fovAngle, 2, true, false);
        return points;
    }

    public static List<Vector3dExt> sampleRings(double radius, @NonNull Point3dExt start, Material3 material,
            List<Item> items, double minDot, Path debugDir) {
        if (CollectionUtil.isEmpty(items)) {
            return null;
        }

        double[] radii = SampleScale.ringRadii(radius);
        List<Vector3dExt> directions = new ArrayList<>();
        for (double ray : radii) {
            Pair<Material2, OrientedBoundingBox> trace = traceOutline(start, material, items, 2.0 * ray, debugDir);
            Material2 mat2 = trace != null ? trace.getKey() : null;
            OrientedBoundingBox path = trace != null ? trace.getValue() : null;
            if (mat2 == null || path == null) {
                continue;
            }

            Point22 local = path.getCentroid();
            Vector3dExt dir = mat2.toWorldVector(local.x, local.y, 0.0);

            boolean tooClose = false;
            for (Vector3dExt existing : directions) {
                if (Geometry2.isParallel(dir, existing, minDot, true)) {
                    tooClose = true;
                    break;
                }
            }
            if (!tooClose) {
                directions.add(dir);
            }
        }

        return directions;
    }

    public static Beam buildRoot(@NonNull Dimensions session, List<Binding2> rootBindings, boolean splitOnly, int quality, Material3 material,
            double radius, double stepPpm, boolean useListSeed, Map<TileNode, TileNode> cache, @NonNull String indent) {
        Point3dExt rayW = session.getStartPoint(material);
        if (rayW == null) {
            String msg = indent + STRINGS[17];
            session.log.put(STRINGS[46], msg, true);
            PropagateTask.launch(session.job, Phase.DETECT, Status.DONE_FAIL, null, msg);
            return null;
        }

        String header = indent + STRINGS[10];
        session.log.put(STRINGS[46], header, true);

        if (session.baseAxis != null) {
            String windowMsg = indent + STRINGS[69]
                    + CollectionUtil.formatTuple(session.baseAxis, " ");
            session.log.put(STRINGS[46], windowMsg, true);
        }
        if (session.rangeStart != null) {
            String localMsg = indent + STRINGS[11]
                    + CollectionUtil.formatTuple(session.rangeStart, " ");
            session.log.put(STRINGS[46], localMsg, true);
        }
        if (session.rangeEnd != null) {
            String sceneMsg = indent + STRINGS[74]
                    + CollectionUtil.formatTuple(session.rangeEnd, " ");
            session.log.put(STRINGS[46], sceneMsg, true);
        }

        List<Material2> tries = sampleAlongEdge(rayW, material, stepPpm,
                session.baseAxis, session.baseMaterial, 0.5235987755982988,
                session.getSettingsStores(), rootBindings, splitOnly, quality,
                cache, session.outputDir);

        String trySummaryMsg = indent + STRINGS[49];
        session.log.put(STRINGS[46], trySummaryMsg, true);

        Beam best = pickBest(tries, material, session, rootBindings, splitOnly, quality, stepPpm,
                rayW, true, true, STRINGS[76],
                session.outputDir, cache, session.log, "\t" + indent);

        if (best == null) {
            String failMsg = indent + STRINGS[61];
            session.log.put(STRINGS[46], failMsg, true);
            PropagateTask.launch(session.job, Phase.DETECT, Status.DONE_FAIL, null, failMsg);
            return null;
        }

        String seedMsg = indent + STRINGS[32]
                + CollectionUtil.formatTuple(best.getCenter(false), " ")
                + STRINGS[58]
                + CollectionUtil.formatNumber(Float.valueOf(best.getDiameter(false)));
        session.log.put(STRINGS[46], seedMsg, true);
        return best;
    }

    @Deprecated
    public static boolean applyPaths(Beam mesh, BaseInfo baseInfo, PathOptions options, boolean forceApply, Map<TileNode, TileNode> cache,
            int hitCount, ExtraData state, @NonNull String indent) {
        if (baseInfo == null || baseInfo.getSource() == null || baseInfo.getSource().getSettingsStore() == null) {
            return false;
        }
        List<AbstractSettingsStore> profiles = new ArrayList<>();
        profiles.add(baseInfo.getSource().getSettingsStore());
        List<Binding2> layers = baseInfo.getBindings();
        boolean preGrowDone = growPath(0, mesh, layers, profiles, options, false, 0, forceApply, null, state, indent);
        boolean postGrowDone = growPath(1, mesh, layers, profiles, options, false, 0, forceApply, null, state, indent);
        return preGrowDone || postGrowDone;
    }

    @Deprecated
    private static FitCandidate fitPlane(List<Item> items, Vector3dExt axis, double maxThickness,
            double minHeight, FitCandidate prevBest) {
        if (CollectionUtil.isEmpty(items)) {
            return null;
        }
        if (axis == null || axis.lengthSquared() == 0.0) {
            return null;
        }

        Vector3dExt normAxis = new Vector3dExt(axis);
        normAxis.normalize();

        Material2 frame = new Material2();
        frame.setAxis(normAxis, false);

        BoundingBox2 bounds = new BoundingBox2(new Projector(frame.getMatrix()));
        bounds.addItems(items);

        double spanX = bounds.getSizeX();
        double spanY = bounds.getSizeY();
        if (bounds.getSizeZ() < minHeight) {
            return null;
        }

        double halfSpan = 0.5 * Math.max(spanX, spanY);
        double baseX = bounds.getMin().x;
        double baseY = bounds.getMin().y;
        double baseZ = bounds.getMin().z;
        double topZ = bounds.getMax().z;

        Point3dExt a = frame.toWorld(baseX + halfSpan, baseY + halfSpan, baseZ);
        Point3dExt b = frame.toWorld(baseX + halfSpan, baseY + halfSpan, topZ);
        FitBase previousFit = prevBest != null ? prevBest.fit : null;

        Fit2 fit = SheetSolver.fitCylinder(a, b, halfSpan, items, false);
        if (fit == null
                || fit.getError() > Settings4.maxFitError
                || fit.getParameters()[4] > maxThickness) {
            return null;
        }

        if (previousFit != null && fit.getError() > previousFit.getError()) {
            return null;
        }

        FitCandidate node = new FitCandidate();
        node.fit = fit;
        node.start = a;
        node.end = b;
        return node;
    }

    @Deprecated
    private static FitCandidate fitBox(List<Item> items, BoundingBox2 bounds, Point3dExt pointA, Point3dExt pointB,
            double minDim, double minThickness, double maxThickness, double minHeight, FitCandidate prevBest) {
        if (CollectionUtil.isEmpty(items)) {
            return null;
        }

        FitCandidate bestNode = null;
        Fit2 bestFit = prevBest != null ? (Fit2) prevBest.fit : null;
        Point3dExt bestA = prevBest != null ? prevBest.start : null;
        Point3dExt bestB = prevBest != null ? prevBest.end : null;

        if (pointA == null || pointB == null || minDim == 0.0) {
            for (Object axis : Directions.CANDIDATES) {
                FitCandidate fitted = fitPlane(items, new Vector3dExt((org.jogamp.vecmath.Tuple3d) axis), maxThickness, minHeight, prevBest);
                if (fitted != null) {
                    prevBest = fitted;
                }
            }
            return bestNode;
        }

        Fit2 fit = SheetSolver.fitCylinder(pointA, pointB, minDim, items, false);
        if (fit != null
                && fit.getError() < Settings4.maxFitError
                && fit.getParameters()[4] < maxThickness
                && fit.getParameters()[4] > minThickness
                && (bestFit == null || fit.getError() < bestFit.getError())) {
            Vector3dExt lineDir = Geometry2.direction(pointA, pointB);
            Vector3dExt axis = SheetSolver.axisOf(fit.getParameters());
            if (Geometry2.dot((Tuple) axis, (Tuple) lineDir) < 0.0) {
                axis.negate();
            }

            double minProj = Double.POSITIVE_INFINITY;
            double maxProj = Double.NEGATIVE_INFINITY;
            for (Point3fExt cornerRoot : bounds.getCorners(false)) {
                double proj = Geometry2.dotComponents(
                        cornerRoot.x, cornerRoot.y, cornerRoot.z,
                        axis.x, axis.y, axis.z);
                if (proj < minProj) {
                    minProj = proj;
                }
                if (proj > maxProj) {
                    maxProj = proj;
                }
            }

            double thickness = maxProj - minProj;
            Point3dExt mid = Geometry2.midpoint(pointA, pointB);
            Point3dExt newA = Geometry2.offset(mid, axis, -0.5 * thickness);
            Point3dExt newB = Geometry2.offset(mid, axis, 0.5 * thickness);

            bestNode = new FitCandidate();
            bestNode.fit = fit;
            bestNode.start = newA;
            bestNode.end = newB;
            return bestNode;
        }
        return bestNode;
    }

    @Deprecated
    public static PropertyMap solveSheet(@NonNull Dimensions session, @NonNull List<Item> items, Point3dExt seedPoint,
            Material3 material, double maxThickness, Point3dExt windowStart, Point3dExt windowEnd, double windowThickness,
            @NonNull String indent) {
        double cellSize = 0.009999999776482582;
        double searchRadius = 10.0 * cellSize;
        VoxelGrid focused = new VoxelGrid(100, cellSize,
                items.stream().map(item -> (PositionedColor) new BasePoint(item.getPosition())).toList(), (Geometry2) null);
        Cell seedHost = focused.findNearestCell(seedPoint.x, seedPoint.y, seedPoint.z, searchRadius);
        if (seedHost == null) {
            Log.LOGGER.debug(indent + STRINGS[67]);
            return null;
        }

        Walker workTree = new Walker(focused, seedHost);
        FitCandidate bestNode = new FitCandidate();
        Point3dExt bestStart = null;
        Point3dExt bestEnd = null;
        Fit2 firstSheet = null;
        Fit2 bestSheet = null;
        int firstFitStep = 0;
        int selectedCount = 0;
        BoundingBox2 fitBounds = new BoundingBox2();

        List<Item> selected = new ArrayList<>();
        List<Item> ring = new ArrayList<>();
        List<Cell> visited = new ArrayList<>();

        Point3dExt innerStart = windowStart != null ? new Point3dExt(windowStart) : null;
        Point3dExt innerEnd = windowEnd != null ? new Point3dExt(windowEnd) : null;

        double solvingThickness = windowThickness;
        int step = 0;
        while (true) {
            if (session.isCancelled()) {
                return null;
            }

            List<Cell> current = workTree.expand(Settings4.batchSize);
            if (workTree.isExhausted()) {
                break;
            }

            if (current != null) {
                visited.addAll(current);
                for (Cell node : current) {
                    List<PositionedColor> nodeItems = node.getPoints();
                    if (nodeItems != null) {
                        for (PositionedColor nodeItem : nodeItems) {
                            ring.add(new RouteNodeFactory(nodeItem.getPosition()));
                        }
                    }
                }
            }

            int newCount = selectedCount + ring.size();
            if (newCount > selectedCount + Settings4.minNewVoxels) {
                selectedCount = newCount;
                selected.addAll(ring);
                fitBounds.addItems(ring);
                ring.clear();
                step++;

                FitCandidate candidate = fitBox(selected, fitBounds, innerStart, innerEnd, solvingThickness,
                        session.pathOptions.lowerBound(), session.pathOptions.upperBound(), maxThickness, bestNode);
                if (candidate == null) {
                    continue;
                }

                Fit2 sheet = (Fit2) candidate.fit;
                bestStart = candidate.start;
                bestEnd = candidate.end;
                bestNode = candidate;

                if (firstSheet == null) {
                    firstSheet = sheet;
                    bestSheet = firstSheet;
                    firstFitStep = step;
                } else if (sheet.getError() < bestSheet.getError()) {
                    bestSheet = sheet;
                }

                innerStart = bestStart;
                innerEnd = bestEnd;
                solvingThickness = (float) sheet.getParameters()[4];

                if (step > firstFitStep + Settings4.stallSteps || step >= Settings4.maxSteps) {
                    break;
                }
            }

            if (step > Settings4.maxSteps) {
                break;
            }
        }

        PropertyMap out = new PropertyMap();
        out.put(STRINGS[45], bestSheet);
        out.put(STRINGS[9], focused);
        out.put(STRINGS[14], bestStart);
        out.put(STRINGS[84], bestEnd);
        out.put(STRINGS[80], Double.valueOf(solvingThickness));
        return out;
    }
}
