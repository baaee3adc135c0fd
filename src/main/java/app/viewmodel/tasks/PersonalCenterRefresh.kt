/*
 * Reads the view model's data source on the calling thread, then constructs an AbnormalQuotaSync
 * from it on the IO dispatcher and returns that object.
 */
package app.viewmodel.tasks

import app.voice.AbnormalQuotaSync
import com.solvenia.vv.ui.viewmodel.PersonalCenterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程中处理个人中心数据
 */
class PersonalCenterRefresh(private val viewModel: PersonalCenterViewModel) {
    suspend fun refresh(): Any? {
        val dataSource = viewModel.getDataSource()
        return withContext(Dispatchers.IO) {
            AbnormalQuotaSync(dataSource)
        }
    }
}
