/*
 * Links a Yandex auth SDK to the activity result API. create builds the SDK from the application
 * context. authorize registers its contract and returns a launcher that starts login, passing each
 * result to onResult.
 */
package cn.belretra.overseas.core.yandex

import android.content.Context
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthOptions
import com.yandex.authsdk.YandexAuthResult
import com.yandex.authsdk.YandexAuthSdk

class YandexClientApi(private val sdk: YandexAuthSdk) {

    fun authorize(
        activityResultCaller: ActivityResultCaller,
        onResult: (YandexAuthResult) -> Unit
    ): ActivityResultLauncher<YandexAuthLoginOptions> {

        // The activity result API requires registration before the caller reaches STARTED, so
        // authorize must run early, for example in onCreate.
        return activityResultCaller.registerForActivityResult(
            sdk.contract
        ) { result ->
            // 回调
            onResult(result)
        }

    }

    companion object {

        fun create(context: Context): YandexClientApi {

            return YandexClientApi(
                YandexAuthSdk.create(
                    YandexAuthOptions(context.applicationContext, false)
                )
            )
        }

    }

}
