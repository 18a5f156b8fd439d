package de.fendedor.ivi.dortalio.updater.client;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.text.Text;
import javafx.stage.Window;

/**
 * Runs Main with the arguments after "--" while a daemon thread follows the script before it, one
 * step an argument, each waiting until it can be done: "wait:T" until a text starting with T
 * shows, "click:T" fires the button whose text starts with T, "untick:T" unticks the tree item
 * starting with T, "type:N:T" puts T into the N-th text field, "file:F" waits for the file F. The
 * latest window is searched first, so an alert's button wins over the wizard's. A step not done
 * in 30 s, or left undone when the updater exits, ends the JVM with 97.
 */
public final class WizardDriver {
    private static volatile String pending;

    public static void main(String[] args) {
        int split = Arrays.asList(args).indexOf("--");
        List<String> script = Arrays.asList(args).subList(0, split);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (pending != null) {
                System.err.println("WizardDriver: step not done: " + pending);
                Runtime.getRuntime().halt(97);
            }
        }));
        pending = script.isEmpty() ? null : script.get(0);
        Thread thread = new Thread(() -> script.forEach(WizardDriver::step));
        thread.setDaemon(true);
        thread.start();
        Main.main(Arrays.copyOfRange(args, split + 1, args.length));
    }

    private static void step(String step) {
        pending = step;
        String[] s = step.split(":", 2);
        long end = System.currentTimeMillis() + 30000;
        while (!onFxThread(s[0], s[1])) {
            if (System.currentTimeMillis() > end) {
                System.exit(97);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        pending = null;
    }

    private static boolean onFxThread(String verb, String arg) {
        FutureTask<Boolean> task = new FutureTask<>(() -> tryStep(verb, arg));
        try {
            Platform.runLater(task);
            return task.get();
        } catch (IllegalStateException e) {
            return false; // toolkit not started yet
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean tryStep(String verb, String arg) {
        List<Node> nodes = new ArrayList<>();
        List<Window> windows = new ArrayList<>(Window.getWindows());
        Collections.reverse(windows);
        for (Window w : windows) {
            if (w.isShowing() && w.getScene() != null) {
                collect(w.getScene().getRoot(), nodes);
            }
        }
        for (Node n : nodes) {
            String text = n instanceof Labeled ? ((Labeled) n).getText() : n instanceof Text ? ((Text) n).getText() : null;
            if (verb.equals("wait") && text != null && text.startsWith(arg)) {
                return true;
            }
            if (verb.equals("click") && n instanceof ButtonBase && text != null && text.startsWith(arg)) {
                // posted, as an alert it opens blocks until answered
                Platform.runLater(((ButtonBase) n)::fire);
                return true;
            }
            if (verb.equals("untick") && n instanceof TreeView && untick(((TreeView<?>) n).getRoot(), arg)) {
                return true;
            }
        }
        if (verb.equals("type")) {
            String[] a = arg.split(":", 2);
            List<Node> fields = nodes.stream().filter(n -> n instanceof TextField).toList();
            int i = Integer.parseInt(a[0]);
            if (i < fields.size()) {
                ((TextField) fields.get(i)).setText(a[1]);
                return true;
            }
        }
        return verb.equals("file") && Files.exists(Paths.get(arg));
    }

    private static boolean untick(TreeItem<?> item, String label) {
        if (item == null) {
            return false;
        }
        if (item instanceof CheckBoxTreeItem && String.valueOf(item.getValue()).startsWith(label)) {
            ((CheckBoxTreeItem<?>) item).setSelected(false);
            return true;
        }
        return item.getChildren().stream().anyMatch(c -> untick(c, label));
    }

    private static void collect(Node node, List<Node> nodes) {
        if (!node.isVisible()) {
            return;
        }
        nodes.add(node);
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                collect(child, nodes);
            }
        }
    }
}
