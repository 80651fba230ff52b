/**
 * Ties a descriptor number in one process's table to a SystemFileTableEntry. The read and write
 * constructors ask the SystemFileTable to create a new system entry. The third constructor adopts
 * an existing one. The copying constructor keeps the source's descriptor and shares its system
 * entry, raising that entry's count, and FileDescriptorTable.removeEntry later lowers it.
 */
public class FileDescriptorTableEntry {

        private SystemFileTable sft;
        private SystemFileTableEntry sftEntry;
        private int descriptor;
        
        public FileDescriptorTableEntry(SystemFileTable sft, int descriptor, String filename, String contents) {
            this.sft = sft;
            sftEntry = sft.newReadEntry(filename, contents);
            this.descriptor = descriptor;
        }

        public FileDescriptorTableEntry(SystemFileTable sft, int descriptor, String filename, int type, InodeEntry entry) {
            this.sft = sft;
            this.descriptor = descriptor;
            sftEntry = sft.newWriteEntry(filename, type, entry);
        }

        public FileDescriptorTableEntry(SystemFileTable sft, int descriptor, SystemFileTableEntry sftEntry) {
            this.sft = sft;
            this.descriptor = descriptor;
            this.sftEntry = sftEntry;
        }

        public FileDescriptorTableEntry(FileDescriptorTableEntry entry, IOProcess proc, String tag) {
            this.sft = entry.getSystemFileTable();
            sftEntry = entry.getSystemEntry();
            // Counts this copy as one more user of the shared system entry.
            sftEntry.incrementCount();
            descriptor = entry.getDescriptor();
        }

        public SystemFileTable getSystemFileTable() {
            return sft;
        }

        public SystemFileTableEntry getSystemEntry() {
            return sftEntry;
        }

        public int getDescriptor() {
            return descriptor;
        }

        /**
         * The snapshot records only the given process id and this descriptor.
         */
        public StateFileDescriptorTableEntry getState(int pid) {
            return new StateFileDescriptorTableEntry(pid, descriptor);
        }
    }
