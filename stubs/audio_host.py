#!/usr/bin/env python3
"""Stand-in for the recitations' audio server, which can't be had here.

It serves, on localhost, every link that the catalogue (src/main/assets/Sources.txt) lists,
answering each with placeholder audio bytes (one second of silence as a WAV file) and their
Content-Length; any other path gets 404.

    python3 stubs/audio_host.py [port]    (the catalogue's links use port 8642)
"""
import json
import os
import struct
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

CATALOGUE = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'Sources.txt')
RATE = 8000
AUDIO = (b'RIFF' + struct.pack('<I', 36 + RATE) + b'WAVEfmt '
         + struct.pack('<IHHIIHH', 16, 1, 1, RATE, RATE, 1, 8)
         + b'data' + struct.pack('<I', RATE) + b'\x80' * RATE)


def listed_paths():
    with open(CATALOGUE, encoding='utf-8') as f:
        readers = json.load(f)['Data']['Readers']['Reader']
    paths = set()
    for reader in readers:
        recitations = reader['ReadingType']
        for recitation in [recitations] if isinstance(recitations, dict) else recitations:
            paths.update(urlsplit(verse['link']).path for verse in recitation['Verse'])
    return paths


class AudioHandler(BaseHTTPRequestHandler):
    paths = listed_paths()

    def do_GET(self):
        if self.path not in self.paths:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header('Content-Type', 'audio/wav')
        self.send_header('Content-Length', str(len(AUDIO)))
        self.end_headers()
        self.wfile.write(AUDIO)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8642
    ThreadingHTTPServer(('127.0.0.1', port), AudioHandler).serve_forever()
