/*
 * Hidden debug console that runs named commands, shown either as a tappable list of command names
 * or as a text field whose confirm button runs the typed line. Commands are registered in onCreate
 * into an insertion-ordered map; runCommand matches the input's first word against the names in
 * that order, splits the remainder into parameters and calls the handler. Handlers toggle static
 * logging and feature flags, switch the API host and store it under "host_url", or show device and
 * cache diagnostics. A handler returning true produces a "success" toast; only setid does so, and
 * only when given a value.
 */
package com.welranex.app.dialog.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welranex.app.AppConfig;
import com.welranex.app.R;
import com.welranex.app.activity.AboutActivity;
import com.welranex.app.activity.LogActivity;
import com.welranex.app.config.ApiConfig;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.dialog.InputDialog;
import com.welranex.app.request.CacheableRequest;
import com.welranex.app.util.AppUtils;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.Logger;
import com.welranex.app.util.PreferenceStore;
import com.welranex.app.util.UiUtils;
import com.welranex.app.widget.adapter.SimpleListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDialog extends ConfirmDialog<String> {

    /**
     * true hides the text field and shows the list; false does the reverse, applied at the end of
     * onCreate.
     */
    boolean listMode;
    ListView commandList;
    private EditText inputField;
    /**
     * A LinkedHashMap keeps registration order, which sets both the order shown in the list and
     * the order in which runCommand tries names.
     */
    private HashMap<String, CommandHandler> commands = new LinkedHashMap<>();

    public CommandDialog(Context context) {
        this(context, true);
    }

    public CommandDialog(Context context, boolean listMode) {
        super(context);
        this.listMode = listMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ConfirmDialog's onCreate builds the frame with its buttons first, so the layout set next
        // goes into its content area and the views looked up below come from it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_command);

        commandList = (ListView) findViewById(R.id.lv);
        final SimpleListAdapter<String> adapter = new SimpleListAdapter<>(new SimpleListAdapter.TextFormatter<String>() {
            @Override
            public String format(String s) {
                return s;
            }
        });
        commandList.setAdapter(adapter);
        commandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap runs the tapped name with no parameters and then closes the dialog.
                runCommand(adapter.getItemAt(id));
                dismiss();
            }
        });

        inputField = (EditText) findViewById(R.id.et_input_command);
        // The result passed in is ignored; the command text is read from the field.
        // ConfirmDialog's confirm button calls this before dismissing.
        setConfirmListener(new ConfirmListener<String>() {
            @Override
            public void onConfirm(Dialog dialog, String result) {
                runCommand(inputField.getText().toString());
            }
        });

        registerCommand("netlogon", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                CacheableRequest.debugLog = true;
                return false;
            }
        });
        registerCommand("netlogoff", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                CacheableRequest.debugLog = false;
                return false;
            }
        });
        registerCommand("info", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                String ret = "widthPx:" + metrics.widthPixels + "\n";
                ret += "heightPx:" + metrics.heightPixels + "\n";
                ret += "widthDp:" + AppUtils.pxToDp(metrics.widthPixels) + "\n";
                ret += "heightDp:" + AppUtils.pxToDp(metrics.heightPixels) + "\n";
                ret += "desity:" + metrics.density + "\n";
                ret += "desityDpi:" + metrics.densityDpi + "\n";
                ret += "image cache\n";
                // getMemoryClass gives the per-app heap limit in megabytes; the cache size is
                // divided by 1024 twice to show it in M.
                ActivityManager am = (ActivityManager) AppUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                ret += "total:" + am.getMemoryClass() + "\n";
                ret += "set:" + ImageUtils.getMemoryCacheSize() + "\n";
                ret += "set M size:" + ImageUtils.getMemoryCacheSize() / 1024f / 1024f + "M";
                ret += "\nhost mem:" + ApiConfig.baseUrl;
                ret += "\nhost shareprefrence:" + PreferenceStore.getInstance().getString("host_url", null);
                ret += "\n";
                ret += "imageutil url cache:" + ImageUtils.ImageDisplayListener.loadedUris.size();
                ret += "\n";

                ret += "\n isPayOn:" + AppConfig.isPayOn();
                // The assembled text is shown on the log screen rather than in a toast.
                LogActivity.start(getContext(), ret);
                return false;
            }
        });
        registerCommand("showcache", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                ActivityManager am = (ActivityManager) AppUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                int total = am.getMemoryClass();
                UiUtils.showLongToast("total:" + total + "\n" +
                        "set:" + ImageUtils.getMemoryCacheSize() + "\n" +
                        "set M size:" + ImageUtils.getMemoryCacheSize() / 1024f / 1024f + "M");
                return false;
            }
        });
        registerCommand("devon", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                AboutActivity.debugEnabled = true;
                return false;
            }
        });
        registerCommand("setid", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                boolean success = false;
                // Only this handler returns true, and only when a value follows the command, e.g.
                // "setid 42".
                if (params.length > 0) {
                    UserPrefs.setUserId(params[0]);
                    success = true;
                }
                return success;
            }
        });

        registerCommand("showhost", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                UiUtils.showLongToast(ApiConfig.baseUrl);
                AppUtils.copyToClipboard(ApiConfig.baseUrl);
                return false;
            }
        });
        registerCommand("sethost", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                // Without a value the host is left unchanged.
                if (params != null && params.length > 0) {
                    ApiConfig.baseUrl = params[0];
                    PreferenceStore.getInstance().putString("host_url", params[0]);
                }
                return false;
            }
        });
        registerCommand("host", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                // Opens a second dialog prefilled with the current host; the new value is applied
                // and stored only when that dialog is confirmed.
                InputDialog hostDialog = new InputDialog(getContext());
                hostDialog.setDialogTitle("Host");
                hostDialog.setInitialText(ApiConfig.baseUrl);
                hostDialog.setConfirmListener(new BaseDialog.ConfirmListener<String>() {
                    @Override
                    public void onConfirm(Dialog dialog, String result) {
                        ApiConfig.baseUrl = result;
                        PreferenceStore.getInstance().putString("host_url", result);
                    }
                });
                hostDialog.show();
                return false;
            }
        });
        registerCommand("logoff", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                Logger.enabled = false;
                Logger.defaultLogger = new Logger(false);
                return false;
            }
        });
        registerCommand("logon", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                Logger.enabled = true;
                Logger.defaultLogger = new Logger(true);
                return false;
            }
        });
        registerCommand("log", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                // The first call only turns logging on; the log screen opens on a later call once
                // logging is enabled.
                if (Logger.enabled) {
                    LogActivity.start(getContext());
                }
                Logger.enabled = true;
                return false;
            }
        });
        registerCommand("payon", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                AppConfig.setPayOn(true);
                return false;
            }
        });
        registerCommand("payoff", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                AppConfig.setPayOn(false);
                return false;
            }
        });
        // Switches to a fixed host both in memory and in the stored "host_url" preference.
        registerCommand("to_test", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                ApiConfig.baseUrl = "http://tapi.service.example";
                PreferenceStore.getInstance().putString("host_url", "http://tapi.service.example");
                return false;
            }
        });
        registerCommand("to_release", new CommandHandler() {
            @Override
            public boolean execute(String[] params) {
                ApiConfig.baseUrl = "http://api.service.example";
                PreferenceStore.getInstance().putString("host_url", "http://api.service.example");
                return false;
            }
        });
        // Filled after every registerCommand call so the list shows all commands.
        adapter.addAll(getCommandNames());
        if (listMode) {
            inputField.setVisibility(View.GONE);
            commandList.setVisibility(View.VISIBLE);
        } else {
            inputField.setVisibility(View.VISIBLE);
            commandList.setVisibility(View.GONE);
        }

    }

    private List<String> getCommandNames() {
        return new ArrayList<>(commands.keySet());
    }

    // Runs the registered command named by the input's first word; the rest of the text becomes its parameters
    private void runCommand(String command) {
        boolean success = false;
        for (Map.Entry<String, CommandHandler> commandEntry : this.commands.entrySet()) {
            // Appending a space to both sides makes the match whole-word: "logon " matches the key
            // "logon" but not "log", while "log" alone still matches "log". Empty or unknown input
            // matches no key, so nothing runs and no toast appears.
            if ((command.trim() + " ").startsWith(commandEntry.getKey() + " ")) {
                // e.g. "setid  42 " trims to "setid  42", cutting the key's 5 characters leaves "
                // 42", and splitting on single spaces gives ["", "", "42"]; blanks are dropped
                // below so the handler gets ["42"].
                String[] params = command.trim().substring(commandEntry.getKey().length()).split(" ");
                List<String> paramList = new ArrayList<>();
                for (int i = 0; i < params.length; i++) {
                    params[i] = params[i].trim();
                    if (!TextUtils.isEmpty(params[i])) {
                        paramList.add(params[i]);
                    }
                }
                success = commandEntry.getValue().execute(paramList.toArray(new String[paramList.size()]));
                if (success) {
                    showSuccess();
                }
                // The first matching name wins and the search stops.
                break;
            }
        }

    }

    private void registerCommand(String command, CommandHandler handler) {
        // Registering the same name again replaces its handler but keeps its original position in
        // the order.
        commands.put(command, handler);
    }

    private void showSuccess() {
        UiUtils.showShortToast("success");
    }

    public interface CommandHandler {
        boolean execute(String[] params);
    }

}
