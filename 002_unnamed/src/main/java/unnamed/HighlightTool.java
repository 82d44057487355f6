package unnamed;

import app.layer.ClipMode;

import java.util.Set;

class HighlightTool extends WalkFlyView {

    ClipRule highlight;
    final MainFrame2 controller;

    HighlightTool(MainFrame2 mainFrame, AppContext2 ctx, LayoutMode mode, boolean flag, String label) {
        super(ctx, mode, flag, label);
        controller = mainFrame;
    }

    @Override
    public void showObjects(Set<Item5> nodes, Material3 appearance, boolean reset) {
        if (getLayoutMode() != LayoutMode.MANUAL) {
            return;
        }
        Controller controller = canvas.getControllers().getController(appearance);
        controller.clearHighlights();
        getSceneViews().forEach(view -> view.selectItems(nodes, appearance, reset));
        ContourData selectedNode = this.controller.findSelectedNode();
        if (selectedNode != null) {
            Camera camera = selectedNode.getCamera();
            if (camera != null && camera.isActive()) {
                BaseTask planeFile = appearance.getTask();
                if (planeFile == null) {
                    Log.logger.error(strings[1]);
                    return;
                } else {
                    highlight = new ClipRule(planeFile, null, true, strings[0]);
                    highlight.attach(camera, ClipMode.ISOLATE);
                    controller = canvas.getControllers().getController(appearance);
                    controller.addClipRule(highlight, true);
                }
            }
        }
        canvas.setCameraLocked(false);
    }

    private static final String[] strings;

    // Decodes the class's string table from length-prefixed parts.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '\u000f';
        int index = -1;
        while (true) {
            char[] chars = encoded.substring(++index, index + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 90;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 45;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ (48 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += partLength) < length) {
                partLength = encoded.charAt(index);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
