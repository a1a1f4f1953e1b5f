// Stands in for a file of IntelliJ's virtual file system (VirtualFile of the local file system),
// which the IDE provides and which is not served: a file or folder on disk, read only.
package ideahost;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Reads straight from disk on every call, keeping no snapshot.
 */
public class LocalVirtualFile extends VirtualFile {
  private final File file;

  public LocalVirtualFile(File file) {
    this.file = file.getAbsoluteFile().toPath().normalize().toFile();
  }

  public String getName() { return file.getName(); }

  public String getPath() { return file.getPath().replace(File.separatorChar, '/'); }

  public String getUrl() { return "file://" + getPath(); }

  /**
   * Always false, unlike IntelliJ, where a writable local file answers true.
   */
  public boolean isWritable() { return false; }

  public boolean isDirectory() { return file.isDirectory(); }

  public boolean isValid() { return file.exists(); }

  public VirtualFile getParent() { return file.getParentFile() == null ? null : new LocalVirtualFile(file.getParentFile()); }

  public VirtualFile[] getChildren() {
    File[] files = file.isDirectory() ? file.listFiles() : null;
    VirtualFile[] children = new VirtualFile[files == null ? 0 : files.length];
    for (int i = 0; i < children.length; i++) {
      children[i] = new LocalVirtualFile(files[i]);
    }
    return children;
  }

  public long getTimeStamp() { return file.lastModified(); }

  public long getLength() { return file.length(); }

  public InputStream getInputStream() throws IOException { return new FileInputStream(file); }

  public byte[] contentsToByteArray() throws IOException { return Files.readAllBytes(file.toPath()); }

  /**
   * Throws, as do getOutputStream and refresh, where IntelliJ's local files work.
   */
  public VirtualFileSystem getFileSystem() { throw IdeaHost.unsupported("VirtualFile.getFileSystem"); }

  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) { throw IdeaHost.unsupported("VirtualFile.getOutputStream"); }

  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) { throw IdeaHost.unsupported("VirtualFile.refresh"); }
}
