package com.solvenia.vv.ui.knowledge

import com.solvenia.vv.TestApp
import com.solvenia.vv.ui.viewmodel.FolderManagementViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** Create, rename and delete a folder through the folder screen's view model; the stand-in server keeps the result. */
@RunWith(RobolectricTestRunner::class)
class FolderManagementTest {
    @Before
    fun setUp() {
        TestApp.start()
        TestApp.signIn("13800000001")
    }

    @After
    fun tearDown() {
        TestApp.stop()
    }

    private fun waitFor(check: () -> Boolean) = TestApp.waitUntil(check)

    @Test
    fun createRenameDelete() {
        val vm = FolderManagementViewModel()
        vm.createFolder("工作")
        waitFor { vm.folderListData.value?.map { it.name } == listOf("工作") && vm.errorData.value == false }
        val folder = vm.folderListData.value!![0]
        assertEquals("工作", StubServer.folders[0].get("name").asString)

        vm.updateFolder(folder, "生活")
        waitFor { vm.folderListData.value?.map { it.name } == listOf("生活") && vm.errorData.value == false }
        assertEquals(folder.color, vm.folderListData.value!![0].color)
        assertEquals("生活", StubServer.folders[0].get("name").asString)

        vm.deleteFolder(folder.id)
        waitFor { vm.folderListData.value == emptyList<Any>() && vm.errorData.value == false }
        assertEquals(0, StubServer.folders.size)
    }
}
