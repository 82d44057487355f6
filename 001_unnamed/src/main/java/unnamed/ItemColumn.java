package unnamed;

public enum ItemColumn {
    activeColumn,
    inDataSysColumn,
    itemNameColumn,
    nameColumn,
    commentColumn,
    selectedColumn,
    selectionColumn,
    DATE_SURVEY;
}
