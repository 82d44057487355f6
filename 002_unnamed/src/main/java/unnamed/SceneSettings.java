package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.Observer;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/** Observable settings model and controller for the 3D scene configuration */
public class SceneSettings implements Context3 {
    JLabel iconLabel = new JLabel("");
    private boolean active = false;
    private double opacity = 0.0;
    private boolean translucent = false;
    private final ObserverRegistry observers = new ObserverRegistry();
    private static final String[] strings;

    // Decodes the packed string table: a first block with key 32, then a second block with key 94
    static {
        String[] decoded = new String[26];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u000f';
        int pos = -1;
        int key = 32;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 107;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (chars.length > index);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\r';
            pos = -1;
            key = 94;
            secondBlock = true;
        }
        strings = decoded;
    }

    private void scheduleUpdate() {
        observers.notifyObservers(SceneOption.PERF, "");
        observers.notifyObservers(SceneOption.HISTO, "");
        if (active) {
            updateIcon();
            EventScheduler.addTask(this::scheduleUpdate, 1_000_000_000L, 1_000_000L);
        }
    }

    private void updateIcon() {
        findActiveView().ifPresent(s -> {
            iconLabel.setIcon(new ImageIcon(s.getIconRenderer().render(
                      150, null, translucent, 3, opacity, 0L, s.getProgress().getThreshold(), false)));
        });
    }

    public void setActive(boolean active) {
        this.active = active;
        if (this.active) {
            scheduleUpdate();
        }
    }

    @Override
    public void addObserver(PropertyKey key, Observer observer) {
        observers.addObserver3(key, observer);
    }

    @Override
    public void removeObserver(PropertyKey key, Observer observer) {
        observers.removeObserver(key, observer);
    }

    @Override
    public String getName() {
        return strings[25];
    }

    @Override
    public ComponentProvider[] getSettings() {
        MigLayoutSpec layout = new MigLayoutSpec(strings[18], strings[8], strings[15]);
        return new ComponentProvider[]{
                new EnumBinding<>(new Message(strings[12]), SceneOption.METHOD,
                        this, Mode::values, Mode::name, null),
                new EnumBinding<>(new Message(strings[13]), SceneOption.WALK_METHOD,
                        this, TraversalOrder::values, TraversalOrder::name, null),
                new AxisBinding(new Message(strings[0]), SceneOption.OLD_SORT, this),
                new AxisBinding(new Message(strings[3]), SceneOption.RANGE_START, this),
                new AxisBinding(new Message(strings[19]), SceneOption.RANGE_END, this),
                new PageGroup(new Message(strings[20]), 0, layout,
                        new AxisBinding(new Message(strings[14]), SceneOption.OVERLAP, this),
                        new AxisBinding(new Message(strings[10]), SceneOption.INFLATE, this),
                        new AxisBinding(new Message(strings[21]), SceneOption.GO_BEHIND, this),
                        new AxisBinding(new Message(strings[6]), SceneOption.BY_TAN, this)),
                new AxisBinding(new Message(strings[22]), SceneOption.MAX_POINTS, this),
                new PageGroup(new Message(strings[1]), 0, layout,
                        new AxisBinding(new Message(strings[7]), SceneOption.HISTO_POINTS, this),
                        new AxisBinding(new Message(strings[17]), SceneOption.HISTO_SPIKES, this)),
                new ScopedSetting(this, new Message(strings[23]), SceneOption.HISTO, this),
                new PageGroup(new Message(strings[5]), 0, layout,
                        new AxisBinding(new Message(strings[24]), SceneOption.FREEZE_UPDATE, this),
                        new AxisBinding(new Message(strings[16]), SceneOption.SHOW_FRUSTUM, this),
                        new AxisBinding(new Message(strings[9]), SceneOption.SHOW_BB, this),
                        new AxisBinding(new Message(strings[11]), SceneOption.COLORIZE_NODES, this)),
                new AxisBinding(new Message(strings[4]), SceneOption.PERF, this)
        };
    }

    @Override
    public Stream<PropertyKey> getKeys() {
        return Stream.of(SceneOption.values());
    }

    @Override
    public Object getValue(PropertyKey key) {
        SceneOption option = SceneOption.fromKey(key);
        Optional<ListUtil> optional = findActiveView();
        if (option != null) {
            switch (option) {
                case METHOD:
                    return optional.map(ListUtil::getMode).orElse(Mode.BOUNDING_BOX_INTERSECTS_FRUSTUM);
                case OLD_SORT:
                    return optional.map(ListUtil::isOldSort).orElse(false);
                case FREEZE_UPDATE:
                    return ListUtil.frozenFlag.get();
                case SHOW_BB:
                    return optional.isPresent() ? optional.get().getProgress().isFlagC() : false;
                case SHOW_FRUSTUM:
                    return ListUtil.isShowFrustum();
                case COLORIZE_NODES:
                    return ListUtil.isColorizeNodes();
                case WALK_METHOD:
                    return optional.map(ListUtil::getOrder).orElse(TraversalOrder.DEFAULT);
                case MAX_POINTS:
                    return optional.map(ListUtil::getProgress).map(TransferProgress::getThreshold).orElse(10_000_000L);
                case RANGE_START:
                    return optional.map(ListUtil::getRangeStart).orElse(0);
                case RANGE_END:
                    return optional.map(ListUtil::getRangeEnd).orElse(50);
                case HISTO_POINTS:
                    return translucent;
                case HISTO_SPIKES:
                    return opacity;
                case INFLATE:
                    return SurfaceSampler.getSharedValue();
                case OVERLAP:
                    return ViewCullShape.getBoundsSpan();
                case BY_TAN:
                    return ViewCullShape.isEnabled();
                case GO_BEHIND:
                    return ViewCullShape.getScale();
                case PERF:

                    double traversalAvg = optional
                            .map(ListUtil::getTraversalStats)
                            .map(DoubleSummaryStatistics::getAverage)
                            .orElse(Double.NaN);
                    double renderAvg = optional
                            .map(ListUtil::getRenderStats)
                            .map(DoubleSummaryStatistics::getAverage)
                            .orElse(Double.NaN);

                    double readSeconds = TileNode.getReadStats().getAverage();
                    double readHz = 1000.0 / readSeconds / 1_000_000;

                    double writeSeconds = TileNode.getWriteStats().getAverage();
                    double writeHz = 1000.0 / writeSeconds / 1_000_000;

                    return String.format(strings[2],
                            traversalAvg, renderAvg,
                            readSeconds * 1_000_000, readHz,
                            writeSeconds * 1_000_000, writeHz);
            }
        }
        return Context3.super.getValue(key);
    }

    @Override
    public boolean setValue(PropertyKey key, Object value, boolean quiet) {
        SceneOption option = SceneOption.fromKey(key);
        Optional<ListUtil> optional = findActiveView();
        if (option != null) {
            switch (option) {
                case METHOD:
                    if (value instanceof Mode) {
                        optional.ifPresent(s -> s.setMode((Mode) value, true));
                    }
                    break;
                case OLD_SORT:
                    optional.ifPresent(s -> s.setOldSort((boolean)value));
                    break;
                case FREEZE_UPDATE:
                    ListUtil.frozenFlag.set((Boolean) value);
                    break;
                case SHOW_BB:
                    optional.ifPresent(s -> s.getProgress().setFlagC(true));
                    break;
                case SHOW_FRUSTUM:
                    ListUtil.setShowFrustum((boolean)value);
                    break;
                case COLORIZE_NODES:
                    ListUtil.setColorizeNodes((boolean)value);
                    break;
                case WALK_METHOD:
                    optional.ifPresent(s -> s.setOrder((TraversalOrder)value));
                    break;
                case RANGE_START:
                    int start = ((Number) value).intValue();
                    optional.ifPresent(s -> s.setRangeStart(start));
                    break;
                case RANGE_END:
                    int end = ((Number) value).intValue();
                    optional.ifPresent(s -> s.setRangeEnd(end));
                    break;
                case MAX_POINTS:

                    double millions = ((Number) value).doubleValue() / 1_000_000;

                    if (millions > 1.0) {
                        Context2.current().ifPresent(context -> context.setScale(millions, true));
                    } else {
                        Context2.current().ifPresent(context -> context.setScale(1.0, true));
                    }
                    break;
                case HISTO_POINTS:
                    translucent = (boolean)value;
                    updateIcon();
                    break;
                case HISTO_SPIKES:
                    opacity = CollectionUtil.clamp(((Number) value).doubleValue(), 0.0, 1.0);
                    updateIcon();
                    break;
                case INFLATE:
                    SurfaceSampler.setSharedValue(((Number) value).doubleValue());
                    break;
                case OVERLAP:
                    ViewCullShape.setBounds(((Number) value).doubleValue());
                    break;
                case BY_TAN:
                    ViewCullShape.setEnabled((boolean)value);
                    break;
                case GO_BEHIND:
                    ViewCullShape.setScale(((Number) value).doubleValue());
                    break;
                default:
                    return false;
            }
            optional.ifPresent(ListUtil::applyChanges);
            optional.ifPresent(ListUtil::redraw);
            return true;
        }
        return false;
    }

    @Override
    public ComponentState2 getAvailability(PropertyKey key, Object value) {
        return ComponentState2.ENABLED;
    }

    private Optional<ListUtil> findActiveView() {
        return Context2.current()
                .map(context -> context
                        .findAttached(Attachment2.VIEW3D)
                        .stream()
                        .map(view -> ((Listenable) view).getSceneViews().stream().map(SceneView::getClipper).filter(s -> s != null).findFirst().orElse(null))
                        .filter(s -> s != null)
                        .findFirst()
                        .orElse(null));
    }
}
