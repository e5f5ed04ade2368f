import os
import subprocess
import sys

# The child's output reaches the IDE through its own session, not through this process's output
print("parent: starting a child process")
subprocess.run([sys.executable, os.path.join(os.path.dirname(__file__), "child.py")],
               stdout=subprocess.DEVNULL, check=True)
print("parent: the child has ended")
