// Stands in for IntelliJ's PeerFactory, the IDE's factory of UI peers (not served): it offers the
// content factory, whose contents hold the given component and display name.
package ideahost;

import com.intellij.ide.structureView.StructureViewFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.diff.DiffRequestFactory;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileChooser.FileSystemTreeFactory;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapperPeerFactory;
import com.intellij.openapi.vcs.FileStatusFactory;
import com.intellij.openapi.vcs.actions.VcsContextFactory;
import com.intellij.execution.runners.ProcessProxyFactory;
import com.intellij.peer.PeerFactory;
import com.intellij.psi.search.scope.packageSet.PackageSetFactory;
import com.intellij.ui.UIHelper;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.errorView.ErrorViewFactory;

import java.net.InetAddress;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcServer;

public class HostPeerFactory extends PeerFactory {
  private final ContentFactory contentFactory = IdeaHost.standIn(ContentFactory.class, (name, args) -> {
    // Only the three-argument createContent (component, display name, lockable flag) is served,
    // and the lockable flag is ignored; any other ContentFactory call throws.
    if (!name.equals("createContent") || args.length != 3) {
      throw IdeaHost.unsupported("ContentFactory." + name);
    }
    // The Content answers only getComponent and getDisplayName, from the createContent arguments;
    // setDisplayName and every other Content call throw, unlike IntelliJ's content.
    return IdeaHost.standIn(Content.class, (contentName, contentArgs) -> {
      switch (contentName) {
        case "getComponent": return args[0];
        case "getDisplayName": return args[1];
        default: throw IdeaHost.unsupported("Content." + contentName);
      }
    });
  });

  public ContentFactory getContentFactory() { return contentFactory; }

  /**
   * From here on every factory and creator throws UnsupportedOperationException, where IntelliJ's
   * PeerFactory returns a working object.
   */
  public FileStatusFactory getFileStatusFactory() { throw IdeaHost.unsupported("getFileStatusFactory"); }

  public DialogWrapperPeerFactory getDialogWrapperPeerFactory() { throw IdeaHost.unsupported("getDialogWrapperPeerFactory"); }

  public ProcessProxyFactory getProcessProxyFactory() { throw IdeaHost.unsupported("getProcessProxyFactory"); }

  public PackageSetFactory getPackageSetFactory() { throw IdeaHost.unsupported("getPackageSetFactory"); }

  public UIHelper getUIHelper() { throw IdeaHost.unsupported("getUIHelper"); }

  public ErrorViewFactory getErrorViewFactory() { throw IdeaHost.unsupported("getErrorViewFactory"); }

  public FileSystemTreeFactory getFileSystemTreeFactory() { throw IdeaHost.unsupported("getFileSystemTreeFactory"); }

  public DiffRequestFactory getDiffRequestFactory() { throw IdeaHost.unsupported("getDiffRequestFactory"); }

  public VcsContextFactory getVcsContextFactory() { throw IdeaHost.unsupported("getVcsContextFactory"); }

  public StructureViewFactory getStructureViewFactory() { throw IdeaHost.unsupported("getStructureViewFactory"); }

  public PsiBuilder createBuilder(ASTNode tree, Language language, CharSequence seq, Project project) { throw IdeaHost.unsupported("createBuilder"); }

  public PsiBuilder createBuilder(ASTNode tree, Lexer lexer, Language language, CharSequence seq, Project project) { throw IdeaHost.unsupported("createBuilder"); }

  public XmlRpcServer createRpcServer() { throw IdeaHost.unsupported("createRpcServer"); }

  public WebServer createWebServer(int port, InetAddress addr, XmlRpcServer xmlrpc) { throw IdeaHost.unsupported("createWebServer"); }

  public EditorHighlighter createEditorHighlighter(SyntaxHighlighter highlighter, EditorColorsScheme settings) { throw IdeaHost.unsupported("createEditorHighlighter"); }
}
