/*
 * Keeps an in-memory list of standard note texts loaded through the "standardNotesDao" DAO and
 * reloads it after each save or delete. Lookups ignore case, so a note that differs from an
 * existing one only in case is not saved again, and the existing text is returned instead.
 * filteredComboBox fills a combo box with the notes that start with the search text.
 */
package com.telvizo.genepanel.ui.utility;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.StandardNotes;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.jidesoft.combobox.ListExComboBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotesColumnUtility {

    private IGPRFactory instance = MostUsedBeans.getIgprFactoryInstance();
    private List<String> standardNotes;

    public NotesColumnUtility() {
        updateStandardNotesList();
    }

    private List<String> getNotesList() {
        String daoBeanName = "standardNotesDao";
        IGPREntityDao standardNotesDao = instance.getGPREntityDao(daoBeanName);
        List<String> standardNotesList = new ArrayList<>();

        // A null result from getAllEntities yields an empty list rather than null.
        List<StandardNotes> standardNotes = (List<StandardNotes>) standardNotesDao.getAllEntities();
        if (standardNotes != null) {
            for (StandardNotes standardNote : standardNotes) {
                standardNotesList.add(standardNote.getNotes());
            }
        }
        return standardNotesList;
    }

    public String saveStandardNoteToDb(StandardNotes value) {
        // The trimmed text is used for the check and the return value, but the entity itself is
        // saved as passed.
        String notes = value.getNotes().trim();
        if (!isExistStandardNotes(notes)) {
            String daoBeanName = "standardNotesDao";
            instance.getGPREntityDao(daoBeanName).saveEntity(value);
            updateStandardNotesList();
            return notes;
        }
        // A case-insensitive match must exist here, so get() succeeds; saving "pathogenic" when
        // "Pathogenic" exists returns "Pathogenic".
        return standardNotes.stream().filter(s -> s.equalsIgnoreCase(notes)).findFirst().get();
    }

    public List<String> getStandardNotes() {
        return standardNotes;
    }

    public boolean isExistStandardNotes(String note) {
        return standardNotes.stream().anyMatch(s -> s.equalsIgnoreCase(note));
    }

    public void deleteStandardNoteFromDb(String value) {
        if (isExistStandardNotes(value)) {
            String daoBeanName = "standardNotesDao";
            // The note text itself is passed as the entity ID.
            instance.getGPREntityDao(daoBeanName).deleteEntityByID(value);
            updateStandardNotesList();
        }
    }

    private void updateStandardNotesList() {
        standardNotes = getNotesList();
    }

    public void filteredComboBox(ListExComboBox comboBox, String searchText) {
        List<String> standardNotes = getStandardNotes();
        // Sorting changes the cached list returned by getStandardNotes, not a copy of it.
        Collections.sort(standardNotes);
        comboBox.removeAllItems();
        for (int i = 0; i < standardNotes.size(); i++) {
            String item = standardNotes.get(i);
            // The prefix test ignores case, blank notes are skipped, and an empty searchText
            // matches every non-blank note.
            if (item.toUpperCase().startsWith(searchText.toUpperCase()) && !item.trim().isEmpty()) {
                comboBox.addItem(item.trim());
            }
        }
    }
}
