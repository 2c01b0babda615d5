/*
 * Base dialog for Go refactorings that send chosen declarations to a target directory, file and
 * package. createCenterPanel builds a declaration table and three editable combo boxes. Picking a
 * directory refills the file list, and picking a file refills the package list. Each text edit,
 * selection change or table toggle calls validateButtons, which copies the three values into the
 * model, runs validate and enables or disables the preview and refactor actions. On confirm,
 * doAction stores the checkbox state and the recent directory, runs the subclass's processor, then
 * saves all documents. The combo-box fields stay null until createCenterPanel has run.
 */
package com.selradex.refactor.ui;

import com.selradex.GoFileType;
import com.selradex.GoIcons;
import com.selradex.psi.GoFile;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.refactor.GoNamesValidator;
import com.selradex.refactor.move.GoDeclarationInfo;
import com.selradex.refactor.move.GoDeclarationInfoModel;
import com.selradex.refactor.move.GoDeclarationSelectionPanel;
import com.selradex.sdk.GoPackageUtil;
import com.google.common.annotations.VisibleForTesting;
import com.intellij.codeInsight.completion.ComboEditorCompletionContributor;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.FixedComboBoxEditor;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.panel.PanelGridBuilder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.RecentsManager;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.StringComboboxEditor;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UI;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.SystemIndependent;

public abstract class GoRefactoringDialogWithDeclarations<Model extends GoDeclarationInfoModel> extends RefactoringDialog {
  // Test files get a distinct icon
  private static final Function<String, Icon> FILE_ICON_PROVIDER = s -> s != null && s.endsWith("_test") ? GoIcons.TEST_RUN : GoIcons.ICON;
  private static final Function<String, Icon> PACKAGE_ICON_PROVIDER = __ -> GoIcons.PACKAGE;

  /**
   * Declarations given by the caller; their containing directories are offered as target
   * directories in createCenterPanel.
   */
  protected final Collection<PsiElement> myDeclarations;
  /**
   * Name of the virtual file system used by findDirectory to resolve typed paths; the two-argument
   * constructor passes "file".
   */
  protected final String myProtocol;

  /**
   * These UI fields are assigned only in createCenterPanel, so code that can run earlier must
   * allow for null.
   */
  protected GoDeclarationSelectionPanel<Model> myDeclarationSelectionPanel;
  protected ComboboxWithBrowseButton myDirectoryComboBox;
  protected ComboBox<String> myFileComboBox;
  protected ComboBox<String> myPackageComboBox;
  protected JCheckBox myOpenEditorCb;

  protected GoRefactoringDialogWithDeclarations(@NotNull Collection<PsiElement> declarations, @NotNull Project project) {
    this(declarations, project, "file");
  }

  protected GoRefactoringDialogWithDeclarations(@NotNull Collection<PsiElement> declarations,
                                                @NotNull Project project,
                                                @NotNull String protocol) {
    super(project, true);
    myDeclarations = declarations;
    myProtocol = protocol;
    // getRefactoringName is called during construction, before subclass fields are assigned, so
    // implementations should not depend on them.
    setTitle(getRefactoringName());
  }

  @NotNull
  protected abstract String getRefactoringName();

  @NotNull
  protected List<ValidationInfo> doValidateAll() {
    // Listeners installed in createCenterPanel can fire validateButtons before all three boxes
    // exist, so validation yields nothing until then.
    if (myDirectoryComboBox == null || myFileComboBox == null || myPackageComboBox == null) {
      return Collections.emptyList();
    }
    String directoryPath = getDirectoryPath();
    String fileName = getFileName();
    String packageName = getPackageName();

    // The model is given the current target so the declaration table can redraw each row against
    // it; the repaint makes that visible at once.
    Model declarationInfoModel = getDeclarationInfoModel();
    declarationInfoModel.setDirectoryPath(directoryPath);
    declarationInfoModel.setFileName(fileName);
    declarationInfoModel.setPackageName(packageName);
    myDeclarationSelectionPanel.getTable().repaint();
    // validate returns a mutable list, so the selection check can append to it.
    List<ValidationInfo> infos = validate(directoryPath, fileName, packageName);
    if (!declarationInfoModel.hasDeclarationsToMove()) {
      infos.add(new ValidationInfo("At least one declaration should be selected."));
    }
    return infos;
  }

  @NotNull
  protected List<ValidationInfo> validate(@NotNull String directoryPath, @NotNull String fileName, @NotNull String packageName) {
    // SmartList is mutable, which doAllValidate relies on when it adds the selection error.
    List<ValidationInfo> infos = new SmartList<>();
    // An empty name and an invalid name give different messages; only one of the two is reported
    // per field.
    if (StringUtil.isEmpty(fileName)) {
      infos.add(new ValidationInfo("The target file name should not be empty.", myFileComboBox));
    }
    else if (!PathUtil.isValidFileName(fileName)) {
      infos.add(new ValidationInfo("The target file name is incorrect.", myFileComboBox));
    }

    if (StringUtil.isEmpty(packageName)) {
      infos.add(new ValidationInfo("The target package name should not be empty.", myPackageComboBox));
    }
    else if (!GoNamesValidator.INSTANCE.isIdentifier(packageName, null)) {
      infos.add(new ValidationInfo("The target package name is incorrect.", myPackageComboBox));
    }

    // A path that resolves to no existing directory adds no directory or file error here.
    PsiDirectory directory = findDirectory(directoryPath);
    if (directory != null) {
      if (!directory.isWritable()) {
        infos.add(new ValidationInfo("The target directory is not writable.", myDirectoryComboBox.getComboBox()));
      }
      // The file box holds the name without extension, so "util" is looked up as "util.go".
      PsiFile file = directory.findFile(fileName + ".go");
      if (file instanceof GoFile) {
        if (!file.isWritable()) {
          infos.add(new ValidationInfo("The target file is not writable.", myFileComboBox));
        }
        // An existing Go file fixes the package: typing "util" for a file that declares "main"
        // produces this error.
        if (!packageName.equals(((GoFile)file).getPackageName())) {
          infos.add(new ValidationInfo("The package name should not differ for the existing file.", myPackageComboBox));
        }
      }
      else if (file != null) {
        infos.add(new ValidationInfo("The target file should be Go file.", myFileComboBox));
      }
    }
    return infos;
  }


  @Override
  protected void validateButtons() {
    List<ValidationInfo> infos = doValidateAll();
    setErrorInfoAll(infos);
    // Subclasses may enable preview under a different rule than the refactor action.
    getPreviewAction().setEnabled(isPreviewActionButtonEnabled(infos));
    getRefactorAction().setEnabled(infos.isEmpty());
  }

  protected boolean isPreviewActionButtonEnabled(@NotNull List<ValidationInfo> infos) {
    return infos.isEmpty();
  }

  @Override
  protected void doAction() {
    saveOpenInEditorOption();
    // The trailing slash is trimmed so "/a/b/" and "/a/b" are stored as the same recent entry.
    RecentsManager.getInstance(getProject()).registerRecentEntry(getRecentDirectoriesKey(), StringUtil.trimEnd(getDirectoryPath(), '/'));
    Model model = getDeclarationInfoModel();
    invokeRefactoring(getRefactoringProcessor(model));
    // Saving runs after the processor so the documents it changed are written to disk.
    FileDocumentManager.getInstance().saveAllDocuments();
  }

  protected Model getDeclarationInfoModel() {
    return myDeclarationSelectionPanel.getTable().getDeclarationInfoModel();
  }

  @NotNull
  protected abstract BaseRefactoringProcessor getRefactoringProcessor(@NotNull Model model);

  @NotNull
  private @SystemIndependent String getDirectoryPath() {
    // The typed text is read from the editor rather than the selection and converted to forward
    // slashes.
    return PathUtil.toSystemIndependentName((String)myDirectoryComboBox.getComboBox().getEditor().getItem());
  }

  @NotNull
  private String getFileName() {
    // The value is a bare name without ".go"; validate and updatePackageComboBoxModel add the
    // extension.
    return (String)myFileComboBox.getEditor().getItem();
  }

  @NotNull
  private String getPackageName() {
    return (String)myPackageComboBox.getEditor().getItem();
  }

  @Override
  @NotNull
  protected JComponent createCenterPanel() {
    Box box = JBBox.createVerticalBox();

    List<GoDeclarationInfo> infos = getDeclarationInfos();
    myDeclarationSelectionPanel = new GoDeclarationSelectionPanel<>(infos, createDeclarationInfoModel(infos));
    // Ticking or unticking a declaration revalidates, which covers the "at least one declaration"
    // rule.
    myDeclarationSelectionPanel.getTable().addMemberInfoChangeListener(memberInfo -> validateButtons());
    box.add(myDeclarationSelectionPanel);
    box.add(Box.createVerticalStrut(10));

    // A LinkedHashSet puts recent entries first and drops directories that repeat among the
    // declarations' own.
    Set<String> directories = new LinkedHashSet<>();
    List<String> recentEntries = RecentsManager.getInstance(getProject()).getRecentEntries(getRecentDirectoriesKey());
    if (recentEntries != null) {
      directories.addAll(recentEntries);
    }
    StreamEx.of(myDeclarations)
            .map(PsiElement::getContainingFile)
            .nonNull()
            .map(PsiFile::getContainingDirectory)
            .map(PsiDirectory::getVirtualFile)
            .map(VirtualFile::getPath)
            .forEach(directories::add);
    ComboBox<String> directoryComboBox = createComboBox(new ArrayList<>(directories), __ -> GoIcons.DIRECTORY);
    // A new directory refills the file list, keeping the typed file name selected if it exists
    // there, and then refills the package list.
    directoryComboBox.addItemListener(e -> {
      updateFileComboBoxModel(getDirectoryPath(), getFileName());
      updatePackageComboBoxModel();
    });
    // The directory box uses a plain text field with folder path completion, and every keystroke
    // revalidates.
    setPlainEditorWithCompletion(directoryComboBox, FileChooserDescriptorFactory.createSingleFolderDescriptor());
    myDirectoryComboBox = new ComboboxWithBrowseButton(directoryComboBox);

    FileChooserDescriptor fileOrFolderDescriptor = FileChooserDescriptorFactory.createSingleFileOrFolderDescriptor(GoFileType.INSTANCE);
    // The browse dialog accepts a folder or a Go file; the accessor below turns a chosen file into
    // directory plus file name.
    myDirectoryComboBox.addBrowseFolderListener("Select Target Directory or File", null, getProject(), fileOrFolderDescriptor,
                                                new TextComponentAccessor<JComboBox>() {
                                                  @Override
                                                  public String getText(JComboBox component) {
                                                    return (String)component.getEditor().getItem();
                                                  }

                                                  // A chosen Go file sets its directory and preselects the file
                                                  @Override
                                                  public void setText(JComboBox component, @NotNull String text) {
                                                    // For "/p/pkg/util.go" the editor gets "/p/pkg", the
                                                    // file list is loaded from "/p/pkg", and "util" is
                                                    // selected if present.
                                                    String fileName = PathUtil.getFileName(text);
                                                    if (fileName.endsWith(".go")) {
                                                      String path = PathUtil.getParentPath(text);
                                                      component.getEditor().setItem(path);
                                                      updateFileComboBoxModel(path, FileUtil.getNameWithoutExtension(fileName));
                                                    }
                                                    else {
                                                      component.getEditor().setItem(text);
                                                    }
                                                  }
                                                });

    // setPlainEditorWithCompletion already put the first directory into the editor, so this lists
    // the Go files of that directory.
    List<String> files = getFilesInDirectory(getDirectoryPath());
    myFileComboBox = createComboBox(files, FILE_ICON_PROVIDER);
    // A different file can declare a different package, so the package list follows the file
    // selection.
    myFileComboBox.addItemListener(e -> updatePackageComboBoxModel());
    setStringEditorWithCompletion(myFileComboBox, FILE_ICON_PROVIDER);

    myPackageComboBox = createComboBox(Collections.emptyList(), PACKAGE_ICON_PROVIDER);
    setStringEditorWithCompletion(myPackageComboBox, PACKAGE_ICON_PROVIDER);
    // The package list is filled only now, when the directory and file boxes both exist.
    updatePackageComboBoxModel();

    PanelGridBuilder builder = UI.PanelFactory.grid();
    builder.add(UI.PanelFactory.panel(myDirectoryComboBox).withLabel("To directory:"));
    builder.add(UI.PanelFactory.panel(myFileComboBox).withLabel("To file:"));
    builder.add(UI.PanelFactory.panel(myPackageComboBox).withLabel("To package:"));
    builder.add(UI.PanelFactory.panel(JBUI.Panels.simplePanel().addToRight(initOpenInEditorCb())));
    JPanel panel = builder.createPanel();
    // Fixing min size and max height lets the panel stretch sideways while keeping its height.
    Dimension preferredSize = panel.getPreferredSize();
    panel.setMinimumSize(preferredSize);
    panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, preferredSize.height));
    box.add(panel);

    return box;
  }

  @NotNull
  protected abstract List<GoDeclarationInfo> getDeclarationInfos();

  @NotNull
  protected abstract Model createDeclarationInfoModel(@NotNull List<GoDeclarationInfo> infos);

  @NotNull
  protected abstract String getRecentDirectoriesKey();

  @NotNull
  private static ComboBox<String> createComboBox(@NotNull List<String> items, @NotNull Function<String, Icon> iconProvider) {
    ComboBox<String> comboBox = new ComboBox<>(new CollectionComboBoxModel<>(items), 300);
    // Editable, so a directory, file or package that is not in the list can be typed.
    comboBox.setEditable(true);
    comboBox.setRenderer(SimpleListCellRenderer.create((label, value, index) -> {
      label.setIcon(iconProvider.apply(value));
      label.setText(value);
    }));
    return comboBox;
  }

  private void setPlainEditorWithCompletion(ComboBox<String> comboBox, FileChooserDescriptor descriptor) {
    FixedComboBoxEditor editor = new FixedComboBoxEditor();
    // Seeding the editor with the current selection makes the first list item the initial text.
    editor.setItem(comboBox.getSelectedItem());
    JBTextField field = editor.getField();
    field.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        validateButtons();
      }
    });
    // Adds path completion to the text field, using the descriptor passed in (a single-folder one
    // for the directory box).
    FileChooserFactory.getInstance().installFileCompletion(field, descriptor, false, null);
    comboBox.setEditor(editor);
  }

  private void setStringEditorWithCompletion(ComboBox<String> comboBox, Function<String, Icon> iconProvider) {
    // A plain-text editor component, so changes are observed through its editor Document and not a
    // Swing document.
    StringComboboxEditor editor = new StringComboboxEditor(myProject, FileTypes.PLAIN_TEXT, comboBox, true);
    editor.setItem(comboBox.getSelectedItem());
    Document document = editor.getEditorComponent().getDocument();
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull com.intellij.openapi.editor.event.DocumentEvent event) {
        validateButtons();
      }
    });
    // Completion in the editor offers the box's items, each with the icon from the given provider,
    // for example a test icon for names ending in "_test".
    ComboEditorCompletionContributor.installLookupElementProvider(document,
                                                                  s -> ComboEditorCompletionContributor.LookupElementProvider.DEFAULT.createLookupElement(s).withIcon(iconProvider.apply(s)));
    comboBox.setEditor(editor);
  }

  /**
   * When the target file exists and declares a package, that package is the only choice; otherwise
   * the directory's packages or a suggested name are offered.
   */
  private void updatePackageComboBoxModel() {
    String directoryPath = getDirectoryPath();
    PsiDirectory directory = findDirectory(directoryPath);
    if (directory != null) {
      PsiFile file = directory.findFile(getFileName() + ".go");
      if (file instanceof GoFile) {
        String packageName = ((GoFile)file).getPackageName();
        if (packageName != null) {
          myPackageComboBox.setModel(new CollectionComboBoxModel<>(Collections.singletonList(packageName)));
          return;
        }
      }
    }

    myPackageComboBox.setModel(new CollectionComboBoxModel<>(getOrSuggestPackagesInDirectory(directoryPath)));
  }

  @NotNull
  private List<String> getOrSuggestPackagesInDirectory(@Nullable String directoryPath) {
    PsiDirectory directory = findDirectory(directoryPath);
    if (directory != null) {
      // An existing directory lists the packages found in it; the list may be empty.
      return new ArrayList<>(GoPackageUtil.getAllPackagesInDirectory(directory, null, false));
    }
    if (directoryPath != null) {
      // For a path with no directory yet, the suggestion is the last path segment run through
      // sanitizePackageName.
      return Collections.singletonList(GoPsiImplUtil.sanitizePackageName(PathUtil.getFileName(directoryPath)));
    }
    return Collections.emptyList();
  }

  private void updateFileComboBoxModel(String directoryPath, String fileName) {
    List<String> files = getFilesInDirectory(directoryPath);
    myFileComboBox.setModel(new CollectionComboBoxModel<>(files));
    // The previous file name stays selected only if the new directory has a Go file by that name.
    if (files.contains(fileName)) {
      myFileComboBox.setSelectedItem(fileName);
    }
  }

  @NotNull
  private List<String> getFilesInDirectory(@Nullable String directoryPath) {
    PsiDirectory directory = findDirectory(directoryPath);
    return directory != null ? getFilesInDirectory(directory) : Collections.emptyList();
  }

  @VisibleForTesting
  protected List<String> getFilesInDirectory(@NotNull PsiDirectory directory) {
    // Only Go files are kept, and ".go" is stripped, so "util_test.go" becomes "util_test", which
    // the file icon marks as a test.
    return StreamEx.of(directory.getFiles())
                   .select(GoFile.class)
                   .map(PsiFileImpl::getName)
                   .map(FileUtil::getNameWithoutExtension)
                   .toList();
  }

  @Nullable
  protected PsiDirectory findDirectory(@Nullable String directoryPath) {
    if (directoryPath != null) {
      // The path is resolved in the file system named by myProtocol; a null path, or one that
      // resolves to nothing, gives null.
      VirtualFile fileByPath = VirtualFileManager.getInstance().getFileSystem(myProtocol).findFileByPath(directoryPath);
      if (fileByPath != null) {
        return PsiManager.getInstance(getProject()).findDirectory(fileByPath);
      }
    }
    return null;
  }

  private void saveOpenInEditorOption() {
    if (myOpenEditorCb != null) {
      // The key must match the one built in initOpenInEditorCb; the value is stored with default
      // true.
      String name = getRefactoringName() + "Go" + ".OpenInEditor";
      PropertiesComponent.getInstance().setValue(name, myOpenEditorCb.isSelected(), true);
    }
  }

  private JCheckBox initOpenInEditorCb() {
    String name = getRefactoringName() + "Go" + ".OpenInEditor";
    // The checkbox starts from the stored value, ticked when nothing is stored.
    myOpenEditorCb = new JCheckBox(getOpenInEditorText(), PropertiesComponent.getInstance().getBoolean(name, true));
    return myOpenEditorCb;
  }

  @NotNull
  protected String getOpenInEditorText() {
    return "Open in editor";
  }

  protected boolean isOpenInEditor() {
    // Returns false before createCenterPanel has built the checkbox.
    return myOpenEditorCb != null && myOpenEditorCb.isSelected();
  }

  @Nullable
  @Override
  protected String getDimensionServiceKey() {
    // Keying by the concrete class gives each subclass dialog its own remembered size and
    // position.
    return getClass().getName();
  }
}
