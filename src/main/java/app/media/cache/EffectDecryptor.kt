/*
 * Works as an Rx map step. It decrypts the whole downloaded archive with AES256JNCryptor into the
 * effect's temp.zip, then unzips every entry into effectDir/effectName. Afterwards it deletes both
 * the encrypted and the temporary zip, removes the effect name from EffectPaths.activeEffects, and
 * passes the incoming string through unchanged. checkedEntry validates each entry's destination
 * before anything is created or written there.
 */
package app.media.cache

import com.pellarex.vfx.models.VideoEffect
import io.reactivex.functions.Function

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

import org.cryptonode.jncryptor.AES256JNCryptor

/**
 * vfx的解密和转移
 */
class EffectDecryptor(private val encryptedZip: File, private val effect: VideoEffect) : Function<String, String> {

    override fun apply(s: String): String {

        //解密到指定的位置
        val encryptedFilePath = encryptedZip.absolutePath
        val tempZipPath = EffectPaths.getTempZipPath(effect.effectName)
        val decryptor = AES256JNCryptor()

        //下载的文件进行解密
        val key = "YOUR_EFFECT_PASSWORD"
        // The whole archive is read into memory, so the cipher bytes and the decrypted bytes are
        // held at the same time.
        val cipherText = File(encryptedFilePath).readBytes()
        val newData = decryptor.decryptData(cipherText, key.toCharArray())

        val file = File(tempZipPath)
        val output = FileOutputStream(file)
        output.write(newData)
        output.flush()
        output.close()


        val zipFilePath = EffectPaths.getTempZipPath(effect.effectName)
        val fileName = effect.effectName
        val unzipFolderPath = "${EffectPaths.effectDir}/$fileName"

        val zis = ZipInputStream(FileInputStream(zipFilePath))
        var ze = zis.nextEntry
        while (ze != null) {

            val fileName = ze.name
            if (ze.isDirectory) {
                // Directory entry names end with a separator, so the last character is dropped,
                // e.g. "fx/" becomes "fx".
                val folderName = fileName.substring(0, fileName.length - 1)
                checkedEntry(unzipFolderPath, File(unzipFolderPath + File.separator + folderName)).mkdirs()
            } else {

                val newFile = checkedEntry(unzipFolderPath, File(unzipFolderPath + File.separator + fileName))
                // Parent folders are created here because a file entry may arrive before its
                // directory entry.
                if (!newFile.exists()) {
                    newFile.parentFile.mkdirs()
                    newFile.createNewFile()
                }
                val fout = FileOutputStream(newFile)
                var n: Int
                val buffer = ByteArray(1024)

                // read returns -1 at the end of the current entry, not the whole archive, so this
                // loop copies exactly one entry.
                n = zis.read(buffer)
                while (n != -1) {
                    fout.write(buffer, 0, n)
                    fout.flush()
                    n = zis.read(buffer)
                }
                fout.close()
            }

            ze = zis.nextEntry
        }
        zis.close()


        //删除加密的zip
        encryptedZip.delete()

        //删除临时的文件
        File(EffectPaths.getTempZipPath(effect.effectName)).delete()

        //移出正在处理的特效
        EffectPaths.activeEffects.remove(effect.effectName)


        // The input is returned as is, so the value emitted upstream flows on.
        return s
    }

    /**
     * Both paths are compared in canonical form, so "../" segments or links that lead out of
     * baseDir are rejected. A target passes if it equals the base or starts with the base plus a
     * separator. For example, base /e/fire rejects /e/fireball/a even though the strings share a
     * prefix.
     */
    private fun checkedEntry(baseDir: String, target: File): File {
        val basePath = File(baseDir).canonicalPath
        val targetPath = target.canonicalPath
        if (targetPath != basePath && !targetPath.startsWith(basePath + File.separator)) {
            throw IOException("Zip entry is outside of the target dir: ${target.path}")
        }
        return target
    }

}
