/*
 * Tests for three platform helpers. PathUtil.openInSystemExplorer is run against real files in a
 * temporary folder. WorkbenchListenerUtil.forEachWorkbenchPart is run against JDK dynamic proxies
 * that answer by method name. VectorStyledComposite is laid out on the shared shell. Every add or
 * remove call on a proxy is written as "method name" into a shared list, so the tests can check
 * which listeners were registered and removed, and in what order.
 */
package com.vector.ctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vector.ctrl.ci.VectorStyledComposite;
import com.vector.ctrl.grid.GridTestSupport;
import com.vector.davinci.util.io.ISafeAutoCloseable;

class PlatformUtilTest extends GridTestSupport {

    /** C24: the folder of an existing file is opened, and the result is the launch's; a path without any existing folder opens nothing. */
    @Test
    void c24OpenInSystemExplorer(@TempDir Path dir) throws Exception {
        Path file = Files.createFile(dir.resolve("a.txt"));

        // The expected value comes from launching the same folder URI directly, so both sides are
        // launch results. A file inside a missing subfolder also opens dir, the first folder above
        // it that exists.
        assertEquals(Program.launch(dir.toFile().toURI().toString()), PathUtil.openInSystemExplorer(file));
        assertEquals(Program.launch(dir.toFile().toURI().toString()),
                PathUtil.openInSystemExplorer(dir.resolve("missing/b.txt")));
        // For a relative path whose folder does not exist, the result is false.
        assertFalse(PathUtil.openInSystemExplorer(Paths.get("no-such-folder-t6", "c.txt")));
        assertThrows(NullPointerException.class, () -> PathUtil.openInSystemExplorer(null));
    }

    /** A workbench object answering by method name, recording listener registrations as "method name". */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, String name, List<String> calls, Map<String, Supplier<?>> answers) {
        // Object methods are answered first so that proxies work in lists, in equality checks and
        // in event texts, where toString returns the fake's name.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            String m = method.getName();
            if (m.equals("toString")) {
                return name;
            } else if (m.equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (m.equals("equals")) {
                return proxy == args[0];
            } else if (m.startsWith("add") || m.startsWith("remove")) {
                calls.add(m + " " + name);
                return null;
            } else if (answers.containsKey(m)) {
                // Configured answers come before the defaults, so a fake can return given parts,
                // pages or arrays.
                return answers.get(m).get();
            } else if (method.getReturnType().isArray()) {
                return Array.newInstance(method.getReturnType().getComponentType(), 0);
            }
            // Boolean methods get false because returning null for a primitive return type makes
            // the proxy call throw a NullPointerException.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    /**
     * Reads the arguments as name/value pairs. A value that is already a Supplier is used as it
     * is; any other value is wrapped in a Supplier that returns it.
     */
    private static Map<String, Supplier<?>> answers(Object... nameValuePairs) {
        Map<String, Supplier<?>> answers = new HashMap<>();
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            Object value = nameValuePairs[i + 1];
            answers.put((String) nameValuePairs[i], value instanceof Supplier ? (Supplier<?>) value : () -> value);
        }
        return answers;
    }

    /**
     * Records only the opened, activated and closed events, using the part's toString; bringing to
     * top and deactivation are ignored.
     */
    private static IPartListener recorder(List<String> events) {
        return new IPartListener() {
            @Override
            public void partOpened(IWorkbenchPart part) {
                events.add("opened " + part);
            }

            @Override
            public void partActivated(IWorkbenchPart part) {
                events.add("activated " + part);
            }

            @Override
            public void partClosed(IWorkbenchPart part) {
                events.add("closed " + part);
            }

            @Override
            public void partBroughtToTop(IWorkbenchPart part) {
            }

            @Override
            public void partDeactivated(IWorkbenchPart part) {
            }
        };
    }

    /**
     * Each part gets its own editor reference whose getPart returns it. The single view reference
     * has no answers, so its getPart returns null and the view produces no event.
     */
    private IWorkbenchWindow window(String name, List<String> calls, IWorkbenchPart active, IWorkbenchPart... parts) {
        IEditorReference[] editors = new IEditorReference[parts.length];
        for (int i = 0; i < parts.length; i++) {
            editors[i] = fake(IEditorReference.class, "ref", calls, answers("getPart", parts[i]));
        }
        IViewReference unrestored = fake(IViewReference.class, "view", calls, answers());
        IWorkbenchPage page = fake(IWorkbenchPage.class, name + "page", calls,
                answers("getEditorReferences", editors, "getViewReferences", new IViewReference[] { unrestored },
                        "getActivePart", active));
        return fake(IWorkbenchWindow.class, name, calls, answers("getPages", new IWorkbenchPage[] { page },
                "getActivePage", page));
    }

    /** C25: existing parts are replayed, the active one activated, later windows followed; closing unsubscribes everywhere. */
    @Test
    void c25ForEachWorkbenchPart() {
        List<String> calls = new ArrayList<>();
        List<String> events = new ArrayList<>();
        IWorkbenchPart editor = fake(IWorkbenchPart.class, "editor", calls, answers());
        IWorkbenchPart other = fake(IWorkbenchPart.class, "other", calls, answers());
        List<IWorkbenchWindow> windows = new ArrayList<>(List.of(window("w1", calls, editor, editor, other)));
        List<IWindowListener> windowListeners = new ArrayList<>();
        IWorkbench workbench = (IWorkbench) Proxy.newProxyInstance(IWorkbench.class.getClassLoader(),
                new Class<?>[] { IWorkbench.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getWorkbenchWindows":
                        return windows.toArray(new IWorkbenchWindow[0]);
                    case "getActiveWorkbenchWindow":
                        return windows.get(0);
                    case "addWindowListener":
                        windowListeners.add((IWindowListener) args[0]);
                        return null;
                    case "removeWindowListener":
                        windowListeners.remove(args[0]);
                        return null;
                    default:
                        return null;
                    }
                });

        // For the existing window, each editor part is replayed as opened in order, then the
        // active part is reported as activated. The part listener is registered on the page before
        // the page listener on the window.
        ISafeAutoCloseable closer = WorkbenchListenerUtil.forEachWorkbenchPart(workbench, recorder(events));
        assertEquals(List.of("opened editor", "opened other", "activated editor"), events);
        assertEquals(List.of("addPartListener w1page", "addPageListener w1"), calls);

        IWorkbenchPart late = fake(IWorkbenchPart.class, "late", calls, answers());
        windows.add(window("w2", calls, null, late));
        // Firing windowOpened for w2 replays its part. Because w2 has no active part, no
        // activation follows, and the event count reaches 4.
        windowListeners.forEach(l -> l.windowOpened(windows.get(1)));
        assertEquals("opened late", events.get(events.size() - 1));
        assertEquals(4, events.size());

        calls.clear();
        // Closing removes the window listener and the page listeners of both windows before the
        // part listeners of both pages.
        closer.close();
        assertTrue(windowListeners.isEmpty());
        assertEquals(List.of("removePageListener w1", "removePageListener w2", "removePartListener w1page",
                "removePartListener w2page"), calls);
    }

    /** C27: the banner stacks logo, grey, red and white areas beside a white strip and hands the coloured ones to the consumers. */
    @Test
    void c27VectorStyledBanner() {
        shell.setLayout(new GridLayout());
        List<Composite> areas = new ArrayList<>();
        VectorStyledComposite banner = new VectorStyledComposite(shell, areas::add, areas::add, areas::add);
        shell.layout(true, true);

        // The five children are the white strip, the logo composite and the grey, red and white
        // areas, and the three consumers receive children 2 to 4 in that order.
        Control[] children = ((Composite) banner.getControl()).getChildren();
        assertSame(shell, banner.getControl().getParent());
        assertEquals(5, children.length);
        assertEquals(List.of(children[2], children[3], children[4]), areas);
        assertEquals(new RGB(255, 255, 255), children[0].getBackground().getRGB());
        assertEquals(ICtrlColors.VECTOR_CI_GREY, children[2].getBackground().getRGB());
        assertEquals(ICtrlColors.VECTOR_CI_RED, children[3].getBackground().getRGB());
        assertEquals(new RGB(255, 255, 255), children[4].getBackground().getRGB());
        assertNotNull(((Label) ((Composite) children[1]).getChildren()[0]).getImage());

        // The strip is 50 px wide and spans the full client height, each area reaches at least its
        // minimum height, and the logo starts more than 40 px to the right of the strip.
        Rectangle strip = children[0].getBounds();
        assertEquals(50, strip.width);
        assertEquals(((Composite) banner.getControl()).getClientArea().height, strip.height);
        assertTrue(children[2].getBounds().height >= 100);
        assertTrue(children[3].getBounds().height >= 67);
        assertTrue(children[4].getBounds().height >= 80);
        assertTrue(children[1].getBounds().x > strip.x + 40);
    }

    /** C27: without consumers the areas stay empty but keep their colours. */
    @Test
    void c27BannerWithoutConsumers() {
        shell.setLayout(new GridLayout());
        // Null consumers are accepted: the banner still has five children, and the red area keeps
        // its colour while having no children.
        Composite banner = (Composite) new VectorStyledComposite(shell, null, null, null).getControl();

        assertEquals(5, banner.getChildren().length);
        assertEquals(0, ((Composite) banner.getChildren()[3]).getChildren().length);
        assertEquals(ICtrlColors.VECTOR_CI_RED, banner.getChildren()[3].getBackground().getRGB());
    }
}
