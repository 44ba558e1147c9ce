package com.cysaro.dronalite;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * The home screen's page (assets/dhqhome) as its web view runs it: home.js runs in Rhino over a
 * small document that holds the controls of index.html (id, text) and what the script adds, and
 * its cordova.exec reaches the home screen's plugins as the bridge does, each answer handed back
 * to the page's callback. A test taps a control by its id or its text, as a user does.
 */
public final class HomePage {

    private static final String DOCUMENT = ""
            + "var all = [], byId = {}, listeners = {}, callbacks = {}, nextId = 0;"
            + "function Element(tag, id, text) { this.tag = tag; this.id = id || ''; this.textContent = text || '';"
            + "  this.style = {}; this.children = []; all.push(this); if (id) byId[id] = this; }"
            + "Element.prototype.appendChild = function (c) { this.children.push(c); };"
            + "Object.defineProperty(Element.prototype, 'innerHTML', { set: function () { this.children = []; } });"
            + "function shown(e) { return e.style.display !== 'none'; }"
            + "function inPage(e) { if (byId[e.id] === e) return true;"
            + "  return all.some(function (p) { return p.children.indexOf(e) >= 0 && inPage(p); }); }"
            + "var document = { getElementById: function (id) { return byId[id] || null; },"
            + "  createElement: function (tag) { return new Element(tag); },"
            + "  addEventListener: function (name, f) { listeners[name] = f; } };"
            + "var cordova = { exec: function (ok, fail, service, action, args) {"
            + "  var id = 'HomePage' + (++nextId); callbacks[id] = [ok, fail];"
            + "  bridge.exec(service, action, JSON.stringify(args), id); } };"
            + "function answer(id, ok, message) { var c = callbacks[id]; if (c && c[ok ? 0 : 1]) c[ok ? 0 : 1](JSON.parse(message)); }"
            + "function tap(key) { var hit = all.filter(function (e) {"
            + "  return (e.id === key || e.textContent === key || e.textContent.indexOf(key + ' (') === 0) && e.onclick && shown(e) && inPage(e); });"
            + "  if (hit.length === 0) throw new Error('no control ' + key + ' on the page'); hit[0].onclick(); }";

    private final StartRunner runner;
    private final Activity home;
    private final Context js;
    private final ScriptableObject scope;
    private final ArrayDeque<Object[]> answers = new ArrayDeque<>();

    /** Loads the page on the home screen and runs its deviceready, with the answers it gets. */
    public static HomePage open(StartRunner runner, Activity home) throws Exception {
        HomePage page = new HomePage(runner, home);
        page.js.evaluateString(page.scope, "listeners.deviceready()", "deviceready", 1, null);
        page.settle();
        return page;
    }

    private HomePage(StartRunner runner, Activity home) throws Exception {
        this.runner = runner;
        this.home = home;
        js = Context.enter();
        // Interpreted: no classes are generated inside the test's class loader.
        js.setOptimizationLevel(-1);
        scope = js.initStandardObjects();
        ScriptableObject.putProperty(scope, "bridge", Context.javaToJS(this, scope));
        js.evaluateString(scope, DOCUMENT, "document", 1, null);
        String html = read("src/main/assets/dhqhome/index.html");
        Matcher m = Pattern.compile("<(\\w+) id=\"([^\"]+)\"[^>]*?(style=\"display:none\")?>([^<]*)").matcher(html);
        while (m.find()) {
            js.evaluateString(scope, "new Element('" + m.group(1) + "', '" + m.group(2) + "', " + JSONObject.quote(m.group(4))
                    + ").style.display = " + (m.group(3) != null ? "'none'" : "''"), "index.html", 1, null);
        }
        js.evaluateString(scope, read("src/main/assets/dhqhome/home.js"), "home.js", 1, null);
    }

    /** Taps the shown control whose id or text is key, then lets the app answer and move on. */
    public void tap(String key) throws Exception {
        js.evaluateString(scope, "tap(" + JSONObject.quote(key) + ")", "tap", 1, null);
        settle();
    }

    /** The page's call to a plugin, handed to that plugin of the home screen's web view. */
    public void exec(String service, String action, String args, final String callbackId) throws Exception {
        runner.out.println("== home page -> " + service + "." + action + " " + args);
        StartRunner.cordovaViews(home).get(0).getPluginManager().getPlugin(service).execute(action, new JSONArray(args),
                new CallbackContext(callbackId, StartRunner.cordovaViews(home).get(0)) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        synchronized (answers) {
                            answers.add(new Object[]{callbackId, result.getStatus() == PluginResult.Status.OK.ordinal(), result.getMessage()});
                        }
                    }
                });
    }

    /** Follows the app until it is quiet, handing each answer to the page as it comes. */
    private void settle() {
        while (true) {
            runner.follow();
            Object[] next;
            synchronized (answers) {
                next = answers.poll();
            }
            if (next == null) return;
            js.evaluateString(scope, "answer('" + next[0] + "', " + next[1] + ", " + JSONObject.quote(String.valueOf(next[2])) + ")",
                    "answer", 1, null);
        }
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
