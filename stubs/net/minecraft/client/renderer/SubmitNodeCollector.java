// Stand-in for Minecraft: world-space submissions; Recorder writes each as a line the host can read
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode displayMode,
            int lightCoords, int color, int backgroundColor, int outlineColor);

    void submitItem(PoseStack poseStack, ItemStack stack, int lightCoords, int overlayCoords);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** Host side: records what was submitted, one line per submission (world positions). */
    class Recorder implements SubmitNodeCollector {
        private final List<String> lines = new ArrayList<>();

        public List<String> lines() { return lines; }

        private static String at(Vector3f p) { return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", p.x, p.y, p.z); }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
            List<Vector3f> vertices = new ArrayList<>();
            List<Integer> colors = new ArrayList<>();
            // The renderer runs at once here to gather vertices; Minecraft stores it and draws it
            // later.
            renderer.render(poseStack.last(), new VertexConsumer() {
                @Override public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    vertices.add(pose.transform(x, y, z));
                    return this;
                }

                @Override public VertexConsumer setColor(int argb) {
                    colors.add(argb);
                    return this;
                }
            });
            if (vertices.isEmpty()) return;
            Vector3f min = new Vector3f(Float.MAX_VALUE), max = new Vector3f(-Float.MAX_VALUE);
            vertices.forEach(v -> { min.min(v); max.max(v); });
            lines.add("geometry " + renderType + " vertices=" + vertices.size() + " from " + at(min) + " to " + at(max)
                    + (colors.isEmpty() ? "" : String.format(" color=#%08X", colors.get(0))));
        }

        @Override
        public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, Font.DisplayMode displayMode,
                int lightCoords, int color, int backgroundColor, int outlineColor) {
            // The shadow, light, background and outline arguments are ignored; Minecraft uses them
            // when drawing the text.
            lines.add(String.format(Locale.ROOT, "text \"%s\" at %s color=#%08X mode=%s", text.text(), at(poseStack.last().transform(x, y, 0)), color, displayMode));
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemStack stack, int lightCoords, int overlayCoords) {
            // Light and overlay are ignored; only the item id, count and position are recorded.
            lines.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount() + " at " + at(poseStack.last().transform(0, 0, 0)));
        }

        /** Host side: a plain line for a vanilla submission. */
        public void note(String line) { lines.add(line); }
    }
}
