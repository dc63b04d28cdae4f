/*
 * Installs a local package file on request from a page script and relays unzip progress back to
 * script. install() subscribes the module to EventBus and checks the file. It sends ".zip"
 * archives to the game installer with their package name and any other file to the version-checked
 * installer. Problems are reported as error toasts. InstallProgress events are forwarded as the
 * global "test-install-unzip" event until the activity is destroyed.
 */
package com.pritaren.galileo.modules;

import android.net.Uri;
import android.text.TextUtils;

import com.pritaren.galileo.common.InstallUtil;
import com.pritaren.galileo.media.ToastUtil;
import com.pritaren.galileo.media.WeexEvents;
import com.taobao.weex.annotation.JSMethod;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TestInstallModule extends BaseModule
{

	@JSMethod
	public void install(final String installPackage, final String packageName)
	{
		// The module subscribes on every call, before the file is validated, so progress events
		// can arrive for the install started here.
		registerEventBus(EventBus.getDefault());
		File installPackageFile = new File(installPackage);
		// An empty path or a file that does not exist produces the "package not found" error
		// toast, and nothing is installed.
		if (!TextUtils.isEmpty(installPackage) && installPackageFile.exists())
		{
			if (TextUtils.isEmpty(packageName))
			{
				ToastUtil.sendToastToWeex(mWXSDKInstance.getInstanceId(), ToastModule.TYPE_ERROR, "包名为null");
			}
			else
			{
				// The choice depends only on the suffix. "game.zip" uses installGame with the
				// package name, while "app.apk" uses checkVersionAndInstall, which ignores
				// packageName.
				if (installPackage.endsWith(".zip"))
				{
					InstallUtil.installGame(Uri.fromFile(installPackageFile),  packageName);
				}
				else
				{
					InstallUtil.checkVersionAndInstall(Uri.fromFile(installPackageFile));
				}
			}
		}
		else
		{
			ToastUtil.sendToastToWeex(mWXSDKInstance.getInstanceId(), ToastModule.TYPE_ERROR, "安装包未找到");
		}
	}

	@Subscribe
	public void unzipEvent(InstallUtil.InstallProgress event)
	{
		// The SDK task name is published under the key "packageName" next to the progress value.
		WeexEvents.newGlobalEvent("test-install-unzip").put("progress", event.progress).put("packageName", event.taskName).fire();
	}

	@Override public void onActivityDestroy()
	{
		super.onActivityDestroy();
		unregisterEventBus(EventBus.getDefault());
	}
}
